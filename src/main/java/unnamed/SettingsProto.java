/*
 * Protocol-buffer style message holding a payload byte string and a bit field. A single shared
 * default instance is registered with ProtoMessage when the class loads. Parsing and builder
 * creation both start from that default, and dispatch() answers numbered operation requests.
 */
package unnamed;

public final class SettingsProto extends ProtoMessage<SettingsProto, SettingsProtoBuilder> implements Injectable {
    private static final SettingsProto sDefaultInstance = new SettingsProto();
    private int bitField;
    /**
     * Starts as ByteString.EMPTY, so getPayload() on a new instance returns an empty string rather
     * than null.
     */
    private ByteString payload = ByteString.EMPTY;

    static {
        ProtoMessage.registerDefault(SettingsProto.class, sDefaultInstance);
    }

    public SettingsProto() {

    }

    public static SettingsProto parse(ByteString data, ParseRegistry registry) throws ProtoParseException {
        return ProtoMessage.parse(sDefaultInstance, data, registry);
    }

    public static SettingsProtoBuilder newBuilder() {
        return (SettingsProtoBuilder) sDefaultInstance.createBuilder();
    }

    // returns the object requested by the operation code
    @Override
    public final Object dispatch(int operation, Object arg, Object extra) {
        // Codes are shifted down by one. Code 1 returns the byte 1, 3 the message info, 4 a new
        // instance, 5 a new builder and 6 the default. Code 2 and any other code give null.
        switch(operation-1) {
            case 0:
                return (byte) 1;
            case 2:
                return ProtoMessage.buildMessageInfo(sDefaultInstance, "", new Object[]{"", ""});
            case 3:
                return new SettingsProto();
            case 4:
                return new SettingsProtoBuilder(null);
            case 5:
                return sDefaultInstance;
        }
        return null;
    }
    public static SettingsProto getDefaultInstance() {
        return sDefaultInstance;
    }

    /**
     * Resets bitField to 0 regardless of data.
     */
    public static void clearBitField(SettingsProto settingsProto, int data) {
        settingsProto.bitField = 0;
    }

    public static void setPayload(SettingsProto settingsProto, ByteString payload) {
        settingsProto.payload = payload;
    }

    public final int getBitField() {
        return bitField;
    }

    public final ByteString getPayload() {
        return payload;
    }

}
