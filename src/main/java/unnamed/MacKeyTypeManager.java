/*
 * Key manager for a MAC key type. It parses a MacKeyFormat from bytes, checks its params and key
 * size through MacKeyManager, and creates a MacKey from the format.
 */
package unnamed;

import java.security.GeneralSecurityException;

public final class MacKeyTypeManager extends KeyManagerBase {
    @Override // unnamed.KeyManagerBase
    public final void validateKey(MessageLite keyProto) throws GeneralSecurityException {
        MacKeyFormat format = (MacKeyFormat) keyProto;
        MacKeyManager.validateParams(format.getParams());
        MacKeyManager.validateKeySize(format.getKeySize());
    }

    @Override // unnamed.KeyManagerBase
    public final MessageLite parseKey(ByteString byteString) throws InvalidProtoException {
        return MacKeyFormat.parseFrom(byteString, ExtensionRegistry.getEmptyRegistry());
    }

    @Override // unnamed.KeyManagerBase
    public final Object createKey(MessageLite messageLite) throws GeneralSecurityException {
        MacKeyFormat format = (MacKeyFormat) messageLite;
        MacKeyBuilder builder = MacKey.newBuilder();
        builder.setStatus(0);
        // The key material is that many fresh random bytes; createKey does not check the size
        // itself.
        builder.setPayload(ByteString.copyFrom(ByteUtils.randomBytes(format.getKeySize())));
        builder.setOptions(format.getParams());
        return (MacKey) builder.build();
    }

    /**
     * The manager argument is not stored; only the key class reaches KeyManagerBase.
     */
    public MacKeyTypeManager(MacKeyManager manager, Class keyClass) {
        super(keyClass);
    }
}
