/*
 * Returns a keyset's CryptoPrimitive after registering CryptoPrimitiveWrapper, which each call
 * does again before the lookup.
 */
package unnamed;

import java.security.GeneralSecurityException;

@Deprecated
public final class PrimitiveRegistryHelper {
    @Deprecated
    public static CryptoPrimitive getPrimitive(KeysetContainer keysetHandle) throws GeneralSecurityException {
        PrimitiveRegistry.registerWrapper(new CryptoPrimitiveWrapper());
        return keysetHandle.getPrimitive(CryptoPrimitive.class);
    }
}
