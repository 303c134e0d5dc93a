/*
 * Derives a DESede key and IV from a password and encrypts or decrypts private-key bytes with
 * them. encrypt and decrypt share one cipher set-up, so the same password always yields the same
 * key and IV.
 */
package cn.dralatia.sdk.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password encryption of private keys: DESede/CBC/PKCS5Padding; key = first 24 bytes and
 * IV = last 8 bytes of SHA-256(UTF-8 password).
 */
public class EncryptoUtils {

    public static byte[] encrypt(byte[] plain, String password) throws GeneralSecurityException {
        return cipher(Cipher.ENCRYPT_MODE, password).doFinal(plain);
    }

    /**
     * A wrong password mostly fails the padding check and throws; otherwise it gives other bytes.
     */
    public static byte[] decrypt(byte[] cipher, String password) throws GeneralSecurityException {
        // Input whose length is not a multiple of 8 throws before any padding check.
        return cipher(Cipher.DECRYPT_MODE, password).doFinal(cipher);
    }

    private static Cipher cipher(int mode, String password) throws GeneralSecurityException {
        // SHA-256 gives 32 bytes: bytes 0..23 become the 24-byte DESede key and bytes 24..31 the
        // 8-byte IV, so the two never overlap.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOfRange(digest, 0, 24), "DESede"),
                new IvParameterSpec(Arrays.copyOfRange(digest, 24, 32)));
        return cipher;
    }
}
