/*
 * Key manager for the XChaCha20-Poly1305 key format. parseKey reads the format from bytes, and
 * getPrimitive makes a fresh key from random bytes.
 */
package unnamed;

import java.security.GeneralSecurityException;

public final class ProtoKeyManagerTwo extends KeyManagerBase {
    public final XChaCha20Poly1305Manager keyFormat;

    public ProtoKeyManagerTwo(XChaCha20Poly1305Manager xChaCha20Poly1305Manager, Class cls) {
        super(cls);
        this.keyFormat = xChaCha20Poly1305Manager;
    }

    @Override
    public final void validateKey(ProtoMessage message) throws GeneralSecurityException {
        // Only the cast is done, so any XChaCha20Poly1305KeyFormatProto passes and other types
        // throw ClassCastException.
        XChaCha20Poly1305KeyFormatProto xChaCha20Poly1305KeyFormatProto = (XChaCha20Poly1305KeyFormatProto) message;
    }

    @Override
    public final ProtoMessage parseKey(ProtoBytes bytes) throws InvalidProtoException {
        return XChaCha20Poly1305KeyFormatProto.parseFrom(bytes, ProtoExtensionRegistry.getEmpty());
    }

    @Override
    public final Object getPrimitive(ProtoMessage message) throws GeneralSecurityException {
        XChaCha20Poly1305KeyFormatProto xChaCha20Poly1305KeyFormatProto = (XChaCha20Poly1305KeyFormatProto) message;
        XChaCha20Poly1305KeyBuilder newBuilder = XChaCha20Poly1305KeyProto.newBuilder();
        // Each call gives version 0 and 32 new random bytes; nothing from the format message is
        // read.
        newBuilder.setVersion(0);
        newBuilder.setKeyValue(ProtoBytes.copyOf(ByteUtils.randomBytes(32)));
        return newBuilder.build();
    }
}
