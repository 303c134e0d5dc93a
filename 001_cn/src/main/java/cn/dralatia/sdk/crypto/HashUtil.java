/*
 * Keccak-256 entry point; ECKey.computeAddress and EC transaction signing hash through it, with a
 * fresh digest on each call.
 */
package cn.dralatia.sdk.crypto;

import cn.dralatia.sdk.crypto.cryptohash.Keccak256;

/**
 * Hash helpers.
 */
public class HashUtil {

    /**
     * Keccak-256 (the original Keccak padding, not NIST SHA3-256).
     */
    public static byte[] sha3(byte[] input) {
        return new Keccak256().digest(input);
    }
}
