package cn.dralatia.sdk.crypto.jce;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;

import javax.crypto.KeyAgreement;

/**
 * Elliptic curves (EC) key agreement is based on the Diffie-Hellman key agreement.
 */
public final class ECKeyAgreement {

    public static final String ALGORITHM = "ECDH";

    // Assertion messages
    private static final String algorithmAssertionMsg = "Assumed the JRE supports EC key agreement";

    /**
     * Holds static factories only and cannot be instantiated.
     */
    private ECKeyAgreement() {
    }

    public static KeyAgreement getInstance() {
        try {
            // A missing ECDH algorithm is treated as a broken runtime and raised as
            // AssertionError, an unchecked Error, so callers need no catch.
            return KeyAgreement.getInstance(ALGORITHM);
        } catch (NoSuchAlgorithmException ex) {
            // Assuming the JRE supports ECDH
            throw new AssertionError(algorithmAssertionMsg);
        }
    }


    /**
     * Only an unknown provider name is reported as checked. That provider must already be
     * registered.
     */
    public static KeyAgreement getInstance(String provider)
            throws NoSuchProviderException {
        try {
            return KeyAgreement.getInstance(ALGORITHM, provider);
        } catch (NoSuchAlgorithmException ex) {
            // Assuming the JRE supports ECDH
            throw new AssertionError(algorithmAssertionMsg);
        }
    }

    /**
     * Uses the given Provider object directly, with no registration needed.
     */
    public static KeyAgreement getInstance(Provider provider) {
        try {
            return KeyAgreement.getInstance(ALGORITHM, provider);
        } catch (NoSuchAlgorithmException ex) {
            // Assuming the JRE supports ECDH
            throw new AssertionError(algorithmAssertionMsg);
        }
    }

}
