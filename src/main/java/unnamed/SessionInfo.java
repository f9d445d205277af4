/*
 * Protobuf-lite message with an int flags field and a ByteString payload. The static block creates
 * the single DEFAULT_INSTANCE and registers it for SessionInfo.class, and parseFrom, newBuilder
 * and getDefaultInstance all start from that instance. The static setters write a field of the
 * given message directly.
 */
package unnamed;

public final class SessionInfo extends ProtoMessage<SessionInfo, SessionInfoBuilder> implements Injectable {
    private static final SessionInfo DEFAULT_INSTANCE;
    private int flags_;
    /**
     * The payload starts as the empty ByteString rather than null.
     */
    private ByteString payload_ = ByteString.EMPTY;

    // Dispatches the protobuf-lite internal operations by their ordinal
    @Override
    public final Object dynamicMethod(int i, Object obj, Object obj2) {
        // The operation code is shifted down by one before matching: 1 gives (byte) 1, 3 message
        // info, 4 a new instance, 5 a builder and 6 the default instance, while 2 or any other
        // code gives null.
        int i2 = i - 1;
        if (i2 == 0) {
            return (byte) 1;
        }
        if (i2 == 2) {
            return ProtoMessage.newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", ""});
        }
        if (i2 == 3) {
            return new SessionInfo();
        }
        if (i2 == 4) {
            return new SessionInfoBuilder(null);
        }
        if (i2 != 5) {
            return null;
        }
        return DEFAULT_INSTANCE;
    }

    static {
        SessionInfo sessionInfo = new SessionInfo();
        DEFAULT_INSTANCE = sessionInfo;
        // Registering ties the default instance to the class, and parseFrom below starts from it.
        ProtoMessage.registerDefaultInstance(SessionInfo.class, sessionInfo);
    }

    public static SessionInfo parseFrom(ByteString byteString, ExtensionRegistry extensionRegistry) throws InvalidProtoException {
        return ProtoMessage.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistry);
    }

    public static SessionInfoBuilder newBuilder() {
        return (SessionInfoBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static SessionInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void setFlags(SessionInfo sessionInfo, int flags) {
        sessionInfo.flags_ = flags;
    }

    public static void setPayload(SessionInfo sessionInfo, ByteString payload) {
        sessionInfo.payload_ = payload;
    }

    public final int getFlags() {
        return this.flags_;
    }

    public final ByteString getPayload() {
        return this.payload_;
    }
}
