/*
 * Adapts BouncyCastle's KeccakDigest to the Digest interface, with the output length supplied by
 * the subclass through getDigestLength. All update and digest calls go to one lazily created
 * digest, so bytes accumulate until digest() finishes it; BouncyCastle's doFinal also resets it
 * for reuse.
 */
package cn.dralatia.sdk.crypto.cryptohash;

import org.bouncycastle.crypto.digests.KeccakDigest;

/**
 * Keccak digest of the length the subclass gives, computed by BouncyCastle's KeccakDigest.
 */
public abstract class KeccakCore implements Digest {
    private KeccakDigest keccak;

    private KeccakDigest keccak() {
        if (keccak == null) {
            // Created on first use rather than in a field initializer, so getDigestLength is
            // called only after construction has finished.
            keccak = new KeccakDigest(getDigestLength() * 8);
        }
        return keccak;
    }

    @Override
    public void update(byte b) {
        keccak().update(b);
    }

    @Override
    public void update(byte[] input) {
        keccak().update(input, 0, input.length);
    }

    @Override
    public void update(byte[] input, int offset, int len) {
        keccak().update(input, offset, len);
    }

    @Override
    public byte[] digest() {
        byte[] out = new byte[getDigestLength()];
        keccak().doFinal(out, 0);
        return out;
    }

    @Override
    public byte[] digest(byte[] input) {
        update(input);
        return digest();
    }

    @Override
    public int digest(byte[] buf, int offset, int len) {
        byte[] out = digest();
        // A shorter len keeps only the first len bytes of the hash; for example, len 20 with a
        // 32-byte hash copies 20 bytes.
        int n = Math.min(len, out.length);
        System.arraycopy(out, 0, buf, offset, n);
        return n;
    }

    @Override
    public void reset() {
        keccak().reset();
    }

    @Override
    public int getBlockLength() {
        // The 200-byte Keccak state minus twice the digest length; for a 32-byte digest, 200 - 64
        // = 136 bytes per block.
        return 200 - 2 * getDigestLength();
    }

    /**
     * Gives dst a copy of this digest's state and returns it.
     */
    protected Digest copyState(KeccakCore dst) {
        dst.keccak = new KeccakDigest(keccak());
        return dst;
    }

    @Override
    public String toString() {
        return "Keccak-" + (getDigestLength() * 8);
    }
}
