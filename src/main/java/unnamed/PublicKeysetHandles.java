/*
 * Turns a serialized keyset into a KeysetHandle only when the keyset holds public key material
 * alone.
 */
package unnamed;

import java.security.GeneralSecurityException;

@Deprecated
public final class PublicKeysetHandles
{
    @Deprecated
    public static final KeysetHandle toPublicKeyHandle(byte[] bytes) throws GeneralSecurityException
    {
        try
        {
            Keyset serialized = Keyset.parseFrom(bytes, ExtensionRegistryLite.getEmptyRegistry());
            for (Keyset.Key keyData : serialized.getKeyList())
            {
                // Unknown, symmetric and asymmetric private material are all rejected, so only
                // other material types, such as public keys, pass; a parse failure is rethrown as
                // GeneralSecurityException without its original cause.
                if (keyData.getKeyData().getKeyMaterialType() == KeyMaterialType.UNKNOWN_KEYMATERIAL
                        || keyData.getKeyData().getKeyMaterialType() == KeyMaterialType.SYMMETRIC
                        || keyData.getKeyData().getKeyMaterialType() == KeyMaterialType.ASYMMETRIC_PRIVATE) { throw new GeneralSecurityException("keyset contains secret key material"); }
            }
            return(KeysetHandle.fromKeyset(serialized));
        }
        catch (InvalidProtocolBufferException e) { throw new GeneralSecurityException("invalid keyset"); }
    }
}
