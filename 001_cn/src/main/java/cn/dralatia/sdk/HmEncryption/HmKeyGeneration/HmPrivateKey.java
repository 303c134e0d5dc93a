/*
 * Holds the two primes and derives lambda from them once, in the constructor.
 */
package cn.dralatia.sdk.HmEncryption.HmKeyGeneration;

import java.math.BigInteger;

/**
 * HM私钥: the primes p, q and lambda = lcm(p - 1, q - 1).
 */
public class HmPrivateKey {
    private BigInteger P;

    private BigInteger Q;

    private BigInteger Lambda;

    public HmPrivateKey(BigInteger p, BigInteger q) {
        this.P = p;
        this.Q = q;
        BigInteger p1 = p.subtract(BigInteger.ONE);
        BigInteger q1 = q.subtract(BigInteger.ONE);
        // lcm(a, b) = a * b / gcd(a, b); for p = 5 and q = 7 this is 4 * 6 / 2 = 12.
        this.Lambda = p1.multiply(q1).divide(p1.gcd(q1));
    }

    public BigInteger GetP() {
        return this.P;
    }

    public BigInteger GetQ() {
        return this.Q;
    }

    public BigInteger GetLambda() {
        return this.Lambda;
    }
}
