/*
 * A protobuf-style message with an info sub-message, an int flags field and a byte-string payload.
 * One shared default instance is registered when the class loads. That instance backs parsing,
 * builder creation and the dynamicMethod dispatch, while static helpers set or clear fields
 * directly on a given message.
 */
package unnamed;

public final class DeviceInfoProto extends ProtoMessage<DeviceInfoProto, MessageBuilder> implements Injectable {
    private static final DeviceInfoProto DEFAULT_INSTANCE = new DeviceInfoProto();
    private ServiceOptions info;
    private int flags;
    private ByteString payload;

    static {
        // Registration runs in the static block, so the default is known before any parse or
        // builder call looks it up.
        ProtoMessage.registerDefaultInstance(DeviceInfoProto.class, DEFAULT_INSTANCE);
    }

    public DeviceInfoProto() {
        this.payload = ByteString.EMPTY;
    }

    public static DeviceInfoProto parseFrom(ByteString data, ExtensionRegistry extensionRegistry) throws InvalidProtoException {
        return ProtoMessage.parseFromInternal(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static MessageBuilder newBuilder() {
        return (MessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static void setInfo(DeviceInfoProto deviceInfoProto, ServiceOptions info) {
        // getClass() acts as a null check: a null info throws NullPointerException before the
        // field is written.
        info.getClass();
        deviceInfoProto.info = info;
    }

    @Override
    public final Object dynamicMethod(int method, Object arg0, Object arg1) {
        // Dispatches on method minus one. Method 1 returns the initialized flag 1, 3 the message
        // schema, 4 a new empty message, 5 a new builder and 6 the shared default. Method 2 and
        // any other value return null.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] objArr = {"", "", ""};
                return ProtoMessage.newMessageInfo(DEFAULT_INSTANCE, "", objArr);
            case 3:
                return new DeviceInfoProto();
            case 4:
                return new MessageBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public static DeviceInfoProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void clearFlags(DeviceInfoProto deviceInfoProto, int i) {
        deviceInfoProto.flags = 0;
    }

    public static void setPayload(DeviceInfoProto deviceInfoProto, ByteString byteString) {
        deviceInfoProto.payload = byteString;
    }

    public final ServiceOptions getInfo() {
        ServiceOptions info = this.info;
        // An unset info reads as the ServiceOptions default instance rather than null.
        return info == null ? ServiceOptions.getDefaultInstance() : info;
    }

    public final int getFlags() {
        return this.flags;
    }

    public final ByteString getPayload() {
        return this.payload;
    }
}
