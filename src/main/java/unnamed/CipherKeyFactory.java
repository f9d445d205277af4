/*
 * Connects CipherFactoryBase to KeyedStreamCipher: the base class is given the key, and
 * createCipher builds a cipher from a key array starting at a given offset.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;

public final class CipherKeyFactory extends CipherFactoryBase {
    public CipherKeyFactory(byte[] key) throws GeneralSecurityException {
        super(key);
    }

    @Override
    public final StreamCipher createCipher(byte[] keyBytes, int keyOffset) throws InvalidKeyException {
        return new KeyedStreamCipher(keyBytes, keyOffset);
    }
}
