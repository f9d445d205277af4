/*
 * A message holding a single int version, built on BaseMessage. Its shared default instance is
 * registered with BaseMessage in the static initializer, and dynamicMethod answers numbered
 * requests with that instance, a new message, a new builder or message info.
 */
package unnamed;

public final class VersionedMessage extends BaseMessage<VersionedMessage, VersionedMessageBuilder> implements Injectable {
    private int version_;

    @Override
    public final Object dynamicMethod(int method, Object first, Object second) {
        // Subtracting 1 shifts the cases, so method 1 returns byte 1, method 2 falls to the null
        // default, and method 6 returns the default instance.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return BaseMessage.newInfo(DEFAULT_INSTANCE, "", new Object[]{""});
            case 3:
                return new VersionedMessage();
            case 4:
                return new VersionedMessageBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    /**
     * Declared before the static block, so it is already built when registerDefault runs.
     */
    private static final VersionedMessage DEFAULT_INSTANCE = new VersionedMessage();
    public final int getVersion() {
        return this.version_;
    }

    static {
        BaseMessage.registerDefault(VersionedMessage.class, DEFAULT_INSTANCE);
    }

    public static VersionedMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Returns the same shared object as getDefaultInstance, not a new copy.
     */
    public static VersionedMessage getDefaultInstanceCopy() {
        return DEFAULT_INSTANCE;
    }

}
