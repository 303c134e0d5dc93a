/*
 * Generates SM2 key pairs and signs text on the sm2p256v1 curve with Bouncy Castle's lightweight
 * API; both methods share the DOMAIN parameters, which are built once from the named curve.
 * generateKeyPair returns keys as upper-case hex, but sign takes the private key as raw bytes, so
 * a caller must decode entry [3] before signing.
 */
package cn.dralatia.sdk.sm.sm2;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;

/**
 * SM2 keys and signatures on the sm2p256v1 curve.
 */
public class SM2Facade {
    private static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");
    /**
     * Repeats the curve, base point, order and cofactor of CURVE in the form that the key
     * generator and SM2Signer take.
     */
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(CURVE.getCurve(), CURVE.getG(), CURVE.getN(), CURVE.getH());

    /**
     * @return upper-case hex: [0] public key 04||X||Y, [1] X, [2] Y, [3] private key (32 bytes);
     * null when generation fails
     */
    public static String[] generateKeyPair() {
        try {
            ECKeyPairGenerator generator = new ECKeyPairGenerator();
            generator.init(new ECKeyGenerationParameters(DOMAIN, new SecureRandom()));
            AsymmetricCipherKeyPair keyPair = generator.generateKeyPair();
            // normalize puts the point in affine form; getAffineXCoord and getAffineYCoord throw
            // on a point that is not normalized.
            ECPoint q = ((ECPublicKeyParameters) keyPair.getPublic()).getQ().normalize();
            BigInteger d = ((ECPrivateKeyParameters) keyPair.getPrivate()).getD();
            // asUnsignedByteArray left-pads d to exactly 32 bytes, so a key with leading zero
            // bytes still gives 64 hex characters, the same width as X and Y.
            return new String[]{
                    hex(q.getEncoded(false)),
                    hex(q.getAffineXCoord().getEncoded()),
                    hex(q.getAffineYCoord().getEncoded()),
                    hex(BigIntegers.asUnsignedByteArray(32, d))};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Signs the UTF-8 bytes of message with SM2 (SM3 digest, default user id); DER-encoded r, s.
     *
     * @param privateKey unsigned big-endian private key
     */
    public static byte[] sign(byte[] privateKey, String message) throws IOException {
        SM2Signer signer = new SM2Signer();
        // BigInteger(1, ...) reads the bytes as unsigned, so a key whose top bit is set is not
        // taken as negative; the random source supplies the per-signature nonce, so signing the
        // same message twice gives different bytes.
        signer.init(true, new ParametersWithRandom(new ECPrivateKeyParameters(new BigInteger(1, privateKey), DOMAIN), new SecureRandom()));
        byte[] data = message.getBytes(StandardCharsets.UTF_8);
        signer.update(data, 0, data.length);
        try {
            return signer.generateSignature();
        } catch (CryptoException e) {
            // The signer's CryptoException is rethrown as IOException, the only checked type the
            // method declares.
            throw new IOException(e);
        }
    }

    private static String hex(byte[] data) {
        return Hex.toHexString(data).toUpperCase();
    }
}
