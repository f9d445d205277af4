/*
 * Encrypts with AES-GCM under a fixed key, using a per-thread Cipher from CIPHER_THREAD_LOCAL.
 * Each encrypt call draws a fresh random 12-byte IV, binds the associated data when there is any,
 * and returns the IV followed by the ciphertext and tag.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesGcmCipher implements AeadCipher {
    public static final ThreadLocal<Cipher> CIPHER_THREAD_LOCAL = new CipherThreadLocal();
    public final SecretKey key;

    public AesGcmCipher(byte[] bArr) throws GeneralSecurityException {
        KeyValidator.validateKeySize(bArr.length);
        this.key = new SecretKeySpec(bArr, "AES");
    }

    @Override
    public final byte[] encrypt(byte[] bArr, byte[] bArr2) throws GeneralSecurityException {
        int length = bArr.length;
        // The cap is Integer.MAX_VALUE minus 28, so length + 28 below cannot overflow: 2147483619
        // + 28 = 2147483647.
        if (length > 2147483619) {
            throw new GeneralSecurityException("plaintext too long");
        }
        // Output holds the 12-byte IV, the ciphertext and the 16-byte tag
        byte[] output = new byte[length + 28];
        byte[] iv = RandomBytes.generate(12);
        System.arraycopy(iv, 0, output, 0, 12);
        int ivLength = iv.length;
        // Android API 19 and lower get an IvParameterSpec; elsewhere the tag length is set to 128
        // bits, the 16 bytes checked below.
        AlgorithmParameterSpec spec = PlatformInfo.isAndroid() && PlatformInfo.getApiLevel() <= 19 ? new IvParameterSpec(iv, 0, ivLength)
                : new GCMParameterSpec(128, iv, 0, ivLength);
        ThreadLocal<Cipher> cipher = CIPHER_THREAD_LOCAL;
        // Mode 1 is Cipher.ENCRYPT_MODE; init runs on every call, so each message uses its own IV.
        cipher.get().init(1, this.key, spec);
        if (bArr2.length != 0) {
            cipher.get().updateAAD(bArr2);
        }
        int written = cipher.get().doFinal(bArr, 0, length, output, 12);
        // For a 10-byte plaintext, doFinal must write 26 bytes after the IV, which gives a 38-byte
        // output.
        if (written != length + 16) {
            throw new GeneralSecurityException(String.format("encryption failed; GCM tag must be %s bytes, but got only %s bytes",
                    Integer.valueOf(16), Integer.valueOf(written - length)));
        }
        return output;
    }
}
