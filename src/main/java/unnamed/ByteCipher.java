/*
 * Single-method contract that turns one byte array into another, failing with
 * GeneralSecurityException.
 */
package unnamed;

import java.security.GeneralSecurityException;

public interface ByteCipher {

    byte[] transform(byte[] data) throws GeneralSecurityException;
}
