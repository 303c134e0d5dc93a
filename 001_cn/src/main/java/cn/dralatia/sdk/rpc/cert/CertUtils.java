/*
 * Loads a private key from a PEM file and tells SM2 keys from others. readKeyInfo turns both PEM
 * kinds into a PrivateKeyInfo, isGM inspects its algorithm identifier, and getPrivateKeyFromPEM
 * then builds an SM2Priv or a JCE key.
 */
package cn.dralatia.sdk.rpc.cert;

import cn.dralatia.sdk.crypto.SM2Priv;
import cn.dralatia.sdk.rpc.utils.Utils;

import java.io.StringReader;
import java.security.PrivateKey;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;

/**
 * Reads private keys from PEM files (SEC1 "EC PRIVATE KEY" or PKCS#8 "PRIVATE KEY").
 */
public class CertUtils {

    /**
     * Whether the key in the PEM file is on the SM2 curve (sm2p256v1); false when unreadable.
     */
    public static boolean isGMCert(String privFilePath) {
        try {
            return isGM(readKeyInfo(privFilePath));
        } catch (Exception e) {
            // Any failure, including a missing file or an unsupported PEM object, is read as not
            // SM2.
            return false;
        }
    }

    /**
     * An {@link SM2Priv} for SM2 keys, else the key as BouncyCastle's JCE key.
     */
    public static PrivateKey getPrivateKeyFromPEM(String privFilePath) throws Exception {
        PrivateKeyInfo info = readKeyInfo(privFilePath);
        if (isGM(info)) {
            // The PKCS#8 body holds a SEC1 ECPrivateKey, and getKey returns its scalar d.
            return new SM2Priv(org.bouncycastle.asn1.sec.ECPrivateKey.getInstance(info.parsePrivateKey()).getKey());
        }
        return new JcaPEMKeyConverter().setProvider(new BouncyCastleProvider()).getPrivateKey(info);
    }

    private static boolean isGM(PrivateKeyInfo info) {
        ASN1Encodable params = info.getPrivateKeyAlgorithm().getParameters();
        // EC keys put the curve OID in the parameters; keys whose algorithm OID is itself
        // sm2p256v1 match through the second test.
        return GMObjectIdentifiers.sm2p256v1.equals(params)
                || GMObjectIdentifiers.sm2p256v1.equals(info.getPrivateKeyAlgorithm().getAlgorithm());
    }

    private static PrivateKeyInfo readKeyInfo(String path) throws Exception {
        try (PEMParser parser = new PEMParser(new StringReader(Utils.readFile(path)))) {
            Object object = parser.readObject();
            if (object instanceof PEMKeyPair) {
                return ((PEMKeyPair) object).getPrivateKeyInfo();
            }
            // Other PEM objects, such as an encrypted key or a certificate, fail this cast with
            // ClassCastException; an empty file gives null.
            return (PrivateKeyInfo) object;
        }
    }
}
