/*
 * Keccak digest with 32-byte output; copy hands a new Keccak256 to the inherited copyState.
 */
package cn.dralatia.sdk.crypto.cryptohash;

/**
 * keccak 256
 */
public class Keccak256 extends KeccakCore{
    @Override
    public Digest copy() {
        return copyState(new Keccak256());
    }

    @Override
    public int getDigestLength() {
        return 32;
    }
}
