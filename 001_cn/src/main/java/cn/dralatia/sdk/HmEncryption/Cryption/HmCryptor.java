/*
 * Turns amounts into ciphertexts under a public key and combines two ciphertexts so that their
 * plain amounts add.
 */
package cn.dralatia.sdk.HmEncryption.Cryption;

import cn.dralatia.sdk.HmEncryption.HmKeyGeneration.HmPublicKey;

import java.math.BigInteger;

/**
 * Homomorphic amounts: Enc(m) = g^m mod n^2, so Enc(a) * Enc(b) mod n^2 = Enc(a + b). Without a
 * random factor the same amount always gives the same ciphertext, which the verifications compare.
 */
public class HmCryptor {

    public static BigInteger HmEnCryption(BigInteger m, HmPublicKey publicKey) {
        return publicKey.GetG().modPow(m, publicKey.GetNsquare());
    }

    /**
     * Worked: Enc(2) times Enc(3) is g^2 * g^3 = g^5 mod n^2, which equals Enc(5).
     */
    public static BigInteger CipherAdd(BigInteger c1, BigInteger c2, HmPublicKey publicKey) {
        return c1.multiply(c2).mod(publicKey.GetNsquare());
    }
}
