/*
 * Wraps an SM2 scalar in the JCA PrivateKey interface, so CertUtils can return it alongside
 * ordinary JCE keys.
 */
package cn.dralatia.sdk.crypto;

import java.math.BigInteger;
import java.security.PrivateKey;

import org.bouncycastle.util.BigIntegers;

/**
 * An SM2 private key (the scalar d on sm2p256v1).
 */
public class SM2Priv implements PrivateKey {
    private BigInteger privateKey;

    public SM2Priv(BigInteger privateKey) {
        this.privateKey = privateKey;
    }

    public BigInteger getPrivateKey() {
        return privateKey;
    }

    @Override
    public String getAlgorithm() {
        return "SM2";
    }

    /**
     * The encoding is the 32-byte unsigned big-endian d.
     */
    @Override
    public String getFormat() {
        return "RAW";
    }

    @Override
    public byte[] getEncoded() {
        // Left-pads with zero bytes to exactly 32, so a small d such as 1 encodes as 31 zero bytes
        // followed by 01.
        return BigIntegers.asUnsignedByteArray(32, privateKey);
    }
}
