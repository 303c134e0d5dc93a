/*
 * Holds the modulus N and generator G, computing N² once at construction so callers read it
 * instead of recomputing it.
 */
package cn.dralatia.sdk.HmEncryption.HmKeyGeneration;

import java.math.BigInteger;

/**
 * HM公钥
 */
public class HmPublicKey {
    private BigInteger N;

    private BigInteger Nsquare;

    private BigInteger G;

    public HmPublicKey(BigInteger n, BigInteger g) {
        this.N = n;
        // Fixed from n at construction; a null n throws NullPointerException here.
        this.Nsquare = n.multiply(n);
        this.G = g;
    }


    public BigInteger GetN() {
        return this.N;
    }

    public BigInteger GetG() {
        return this.G;
    }

    public BigInteger GetNsquare() {
        return this.Nsquare;
    }
}
