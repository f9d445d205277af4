/*
 * Describes and checks AES-CTR keys for the key-management base class. It supplies the key type
 * URL, marks the material symmetric, parses serialized keys, and validates version, key length and
 * IV size before a key or key format is used. Primitives are built by the factory passed to the
 * superclass.
 */
package unnamed;

import java.security.GeneralSecurityException;

/** Key manager for {@link AesCtrKey} keys. */
public final class AesCtrKeyManager extends KeyTypeManager {

    public AesCtrKeyManager() {
        super(AesCtrKey.class, new AesCtrPrimitiveFactory(AesCtrCipher.class));
    }

    @Override
    public final String getKeyType() {
        return "type.googleapis.com/google.crypto.tink.AesCtrKey";
    }

    @Override
    public final KeyMaterialType keyMaterialType() {
        return KeyMaterialType.SYMMETRIC;
    }

    /**
     * Checks the version against 0, then the raw key length with the shared AES size check, then
     * the IV size in the params.
     */
    public static final void validateKey(AesCtrKey key) throws GeneralSecurityException {
        Validators.validateVersion(key.getVersion(), 0);
        Validators.validateAesKeySize(key.getKeyValue().size());
        validateIv(key.getParams());
    }

  public static final void validateIv(AesCtrParams params) throws GeneralSecurityException {
    // IV sizes 12 through 16 inclusive pass; for example 12 and 16 are accepted, while 11 or 17
    // throws.
    if (params.getIvSize() < 12 || params.getIvSize() > 16) {
      throw new GeneralSecurityException("invalid IV size");
    }
  }

    @Override
    public final MessageLite parseKey(ByteString keyData) throws InvalidProtocolBufferException {
        return AesCtrKey.parseFrom(keyData, ExtensionRegistryLite.getEmptyRegistry());
    }

    @Override
    public final void validateKey(MessageLite key) throws GeneralSecurityException {
        validateKey((AesCtrKey) key);
    }

    @Override
    public final KeyFactory<AesCtrKeyFormat, AesCtrKey> keyFactory() {
        return new AesCtrKeyFactory(this, AesCtrKeyFormat.class);
    }

    /**
     * Key format validation checks only the IV size of the params.
     */
    public static void validateKeyFormat(AesCtrKeyManager keyManager, AesCtrParams params) throws GeneralSecurityException {
    validateIv(params);
    }
}
