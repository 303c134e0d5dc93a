/*
 * Keccak digest with 64-byte output; copy hands a new Keccak512 to the inherited copyState method.
 */
package cn.dralatia.sdk.crypto.cryptohash;

/**
 * Keccak 512
 */
public class Keccak512 extends  KeccakCore{
    @Override
    public Digest copy() {
        return copyState(new Keccak512());
    }

    @Override
    public int getDigestLength() {
        return 64;
    }
}
