/*
 * Key manager for the AES-CTR-HMAC AEAD key format. parseKey reads an AesCtrHmacAeadKeyFormatProto
 * from bytes, and validateKey checks its AES-CTR and HMAC parts. getPrimitive builds a new
 * AesCtrHmacAeadKeyProto from keys made for those parts.
 */
package unnamed;

import java.security.GeneralSecurityException;

public final class ProtoKeyManager extends KeyManagerBase {
    public final AesCtrHmacAeadManager keyFormat;

    public ProtoKeyManager(AesCtrHmacAeadManager aesCtrHmacAeadManager, Class cls) {
        super(cls);
        this.keyFormat = aesCtrHmacAeadManager;
    }

    @Override
    public final void validateKey(ProtoMessage message) throws GeneralSecurityException {
        // Any other message type fails with ClassCastException. The checks run in order: the
        // AES-CTR format through its factory, the HMAC format through the HMAC factory, then the
        // AES-CTR parameters through KeyValidator; the first one that throws ends the check.
        AesCtrHmacAeadKeyFormatProto aesCtrHmacAeadKeyFormatProto = (AesCtrHmacAeadKeyFormatProto) message;
        KeyManagerBase<AesCtrKeyFormatProto, AesCtrKeyProto> aesCtrFactory = new AesCtrKeyType().keyFactory();
        AesCtrKeyFormatProto aesCtrKeyFormat = aesCtrHmacAeadKeyFormatProto.getAesCtrKeyFormat();
        ((AesCtrKeyFactory) aesCtrFactory).validateKey(aesCtrKeyFormat);
        new HmacKeyType().keyFactory().validateKey(aesCtrHmacAeadKeyFormatProto.getHmacKeyFormat());
        KeyValidator.validate(aesCtrHmacAeadKeyFormatProto.getAesCtrKeyFormat().getParams());
    }

    @Override
    public final ProtoMessage parseKey(ProtoBytes bytes) throws InvalidProtoException {
        return AesCtrHmacAeadKeyFormatProto.parseFrom(bytes, ProtoExtensionRegistry.getEmpty());
    }

    @Override
    public final Object getPrimitive(ProtoMessage message) throws GeneralSecurityException {
        AesCtrHmacAeadKeyFormatProto aesCtrHmacAeadKeyFormatProto = (AesCtrHmacAeadKeyFormatProto) message;
        new AesCtrKeyType();
        AesCtrKeyProto aesCtrKey = AesCtrKeyFactory.newKey(aesCtrHmacAeadKeyFormatProto.getAesCtrKeyFormat());
        Object hmacKey = new HmacKeyType().keyFactory().getPrimitive(aesCtrHmacAeadKeyFormatProto.getHmacKeyFormat());
        RecordBuilder newBuilder = AesCtrHmacAeadKeyProto.newBuilder();
        newBuilder.setSegment(aesCtrKey);
        newBuilder.setSource((KeyProtoMessage) hmacKey);
        // The built key holds the new AES-CTR key, the HMAC factory's result and a count of 0.
        newBuilder.setCount(0);
        return newBuilder.build();
    }
}
