/*
 * Builds an SSLSocketFactory from PEM files: the CA certificate is the only entry of an in-memory
 * trust store, and when both client paths are given, the client certificate and key fill an
 * in-memory key store. readCert and readKey parse text loaded by Utils.readFile, so paths follow
 * its absolute-or-class-path rule. Any failure along the way reaches the caller as one
 * IllegalArgumentException. The verifier from dralatiaVerifier is separate, and the caller
 * installs it next to the factory.
 */
package cn.dralatia.sdk.rpc.utils;

import java.io.StringReader;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;

/**
 * TLS set-up for https nodes from PEM files: the CA that signed the node certificates, and
 * optionally a client certificate and key.
 */
public class HttpsUtils {

    /**
     * Holder for the built factory; getSslSocketFactory fills sSLSocketFactory before returning
     * it.
     */
    public static class SSLParams {
        public SSLSocketFactory sSLSocketFactory;
    }

    /**
     * @param tlscaPath      CA certificate PEM the node certificate must chain to
     * @param peerCertPath   client certificate PEM, or null
     * @param peerKeyPath    client private key PEM, or null
     * @param password       password of the in-memory key store
     * @return the socket factory; unreadable files throw IllegalArgumentException
     */
    public static SSLParams getSslSocketFactory(String tlscaPath, String peerCertPath, String peerKeyPath, String password) {
        try {
            // A null password becomes an empty array, and the same array protects the key entry
            // and unlocks it in kmf.init, so the two always match.
            char[] pwd = password == null ? new char[0] : password.toCharArray();
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream creates an empty store in memory; a key store that was
            // never loaded rejects setCertificateEntry.
            trustStore.load(null, null);
            trustStore.setCertificateEntry("ca", readCert(tlscaPath));
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustStore);
            TrustManager[] trustManagers = tmf.getTrustManagers();

            KeyManager[] keyManagers = null;
            // Both client paths are needed; with only one, no key managers are built here and
            // SSLContext.init falls back to its default key managers.
            if (peerCertPath != null && peerKeyPath != null) {
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                keyStore.load(null, null);
                // The key entry pairs the private key with a one-element chain holding the client
                // certificate.
                keyStore.setKeyEntry("peer", readKey(peerKeyPath), pwd, new Certificate[]{readCert(peerCertPath)});
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keyStore, pwd);
                keyManagers = kmf.getKeyManagers();
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers, trustManagers, null);
            SSLParams sslParams = new SSLParams();
            sslParams.sSLSocketFactory = sslContext.getSocketFactory();
            return sslParams;
        } catch (Exception e) {
            // Checked exceptions from parsing, key stores and factories all end here, and their
            // message is kept for the caller's log.
            throw new IllegalArgumentException("can not load TLS files: " + e.getMessage(), e);
        }
    }

    /**
     * Nodes are addressed by IP and their certificates are checked against the given CA, so the
     * host name is not compared.
     */
    public static HostnameVerifier dralatiaVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        };
    }

    /**
     * Takes the first PEM object in the file as a certificate; any other first object fails the
     * cast, and getSslSocketFactory wraps that failure.
     */
    private static X509Certificate readCert(String path) throws Exception {
        try (PEMParser parser = new PEMParser(new StringReader(Utils.readFile(path)))) {
            return new JcaX509CertificateConverter().getCertificate((X509CertificateHolder) parser.readObject());
        }
    }

    /**
     * Accepts a traditional key-pair PEM, whose private half is returned, or an unencrypted PKCS#8
     * key; any other object fails the cast to PrivateKeyInfo.
     */
    private static PrivateKey readKey(String path) throws Exception {
        try (PEMParser parser = new PEMParser(new StringReader(Utils.readFile(path)))) {
            Object object = parser.readObject();
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
            if (object instanceof PEMKeyPair) {
                return converter.getKeyPair((PEMKeyPair) object).getPrivate();
            }
            return converter.getPrivateKey((PrivateKeyInfo) object);
        }
    }
}
