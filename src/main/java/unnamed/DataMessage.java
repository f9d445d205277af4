/*
 * Defines a protobuf-style message with an int flags field and a ByteString payload. A shared
 * default instance is created and registered with ProtoMessage when the class loads. Builders are
 * made from that instance, parseFrom delegates to ProtoMessage, and the static setters let callers
 * write the fields of a given message.
 */
package unnamed;

public final class DataMessage extends ProtoMessage<DataMessage, DataMessageBuilder> implements Injectable {
    private static final DataMessage DEFAULT_INSTANCE;
    private int flags_ = 0;
    private ByteString payload_ = ByteString.EMPTY;

    static {
        DataMessage dataMessage = new DataMessage();
        DEFAULT_INSTANCE = dataMessage;
        // Registration happens in the static block, so the default instance exists before any
        // builder or parse call.
        ProtoMessage.registerDefaultInstance(DataMessage.class, dataMessage);
    }

    public static DataMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static DataMessageBuilder newBuilder() {
        return (DataMessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    // the value argument is ignored; flags are always reset to 0
    public static void clearFlags(DataMessage message, int value) {
        message.flags_ = 0;
    }

    public static void setPayload(DataMessage message, ByteString payload) {
        message.payload_ = payload;
    }

    public static DataMessage parseFrom(ByteString bytes, ExtensionRegistry registry) throws InvalidProtoException {
        return ProtoMessage.parseFrom(DEFAULT_INSTANCE, bytes, registry);
    }

    public final int getFlags() {
        return this.flags_;
    }

    public final ByteString getPayload() {
        return this.payload_;
    }

    @Override
    public final Object dynamicMethod(int method, Object arg0, Object arg1) {
        // method is shifted down by one. Requests 1 to 6 return, in order: byte 1, null, message
        // info, a new message, a new builder and the default instance. Any other request returns
        // null.
        switch(method - 1) {
            case 0:
                return (byte)1;
            case 1:
                return null;
            case 2:
                Object[] fieldInfo = new Object[]{"", ""};
                return ProtoMessage.newMessageInfo(DEFAULT_INSTANCE, "", fieldInfo);
            case 3:
                return new DataMessage();
            case 4:
                return new DataMessageBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
