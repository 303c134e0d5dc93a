/*
 * Generates a fresh Hm key pair on construction. Two independent 1024-bit probable primes form the
 * private key, N is their product, and a 256-bit prime G is redrawn until it passes
 * CreatSuitableG. The public key is (N, G).
 */
package cn.dralatia.sdk.HmEncryption.HmKeyGeneration;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * HM秘钥对
 */
public class HmKeyPair {

    private HmPrivateKey privateKey;

    private HmPublicKey publicKey;

    public HmKeyPair() {
        BigInteger p = BigInteger.probablePrime(1024, new SecureRandom());
        BigInteger q = BigInteger.probablePrime(1024, new SecureRandom());
        this.privateKey = new HmPrivateKey(p, q);
        // N is taken back through the private key's getters, so it is built from the same p and q
        // stored there.
        BigInteger N = this.privateKey.GetP().multiply(this.privateKey.GetQ());
        BigInteger G = BigInteger.probablePrime(256, new SecureRandom());
        G = this.CreatSuitableG(G, this.privateKey.GetLambda(), N);
        this.publicKey = new HmPublicKey(N, G);
    }

    /**
     * Computes (g^lambda mod N² − 1) / N with truncating integer division and draws new 256-bit
     * primes until that value shares no factor with N. The loop has no bound on the number of
     * tries.
     */
    private BigInteger CreatSuitableG(BigInteger g, BigInteger lambda, BigInteger n) {
        BigInteger nsquare = n.multiply(n);
        BigInteger temp = ((g.modPow(lambda, nsquare)).subtract(BigInteger.ONE)).divide(n);
        BigInteger gcd = temp.gcd(n);
        while (!gcd.equals(BigInteger.ONE)) {
            g = BigInteger.probablePrime(256, new SecureRandom());
            temp = ((g.modPow(lambda, nsquare)).subtract(BigInteger.ONE)).divide(n);
            gcd = temp.gcd(n);
        }
        return g;
    }

    public HmPrivateKey GetPrivatekey() {
        return this.privateKey;
    }

    public HmPublicKey GetPublickey() {
        return this.publicKey;
    }
}
