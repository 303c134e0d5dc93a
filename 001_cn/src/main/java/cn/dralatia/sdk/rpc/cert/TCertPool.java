/*
 * Holds the certificates a client signs with: an ECert key pair, a separate unique key pair, the
 * transport-encoded ECert text, and a cache of TCerts keyed by source URL. The constructor loads
 * every file up front, so any unreadable path fails construction. Signing just delegates to the
 * chosen pair's UniquePriv.
 */
package cn.dralatia.sdk.rpc.cert;

import cn.dralatia.sdk.crypto.UniquePriv;
import cn.dralatia.sdk.rpc.utils.Utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TCertPool {
    private String ECert;
    private CertKeyPair ecertKeyPair;
    private CertKeyPair uniqueKeyPair;

    /**
     * ConcurrentHashMap allows concurrent add, lookup and clear, but it rejects a null URL or
     * certificate with a NullPointerException.
     */
    private Map<String, String> TCerts = new ConcurrentHashMap<String, String>();

    /**
     * 初始化证书池
     * @throws Exception Exception
     */
    public TCertPool(String ecertPath, String ecertPrivPath, String privateKeyPath, String publicKeyPath) throws Exception {
        this.ecertKeyPair = new CertKeyPair(ecertPrivPath, ecertPath);
        this.uniqueKeyPair = new CertKeyPair(privateKeyPath, publicKeyPath);
        this.ECert = Utils.transportEncode(Utils.readFile(ecertPath));
    }

    public String getECertTansEncoded() {
        return ECert;
    }

    /**
     * 使用给定密钥对的私钥对源数据进行签名
     */
    public String signData(String data, CertKeyPair keyPair) {
        UniquePriv priv = keyPair.getPriv();
        return priv.signData(data);
    }

    public String getTCert(String sourceURL) {
        return TCerts.get(sourceURL);
    }

    public void addTCert(String sourceURL, String tCert) {
        this.TCerts.put(sourceURL, tCert);
    }

    public void cleanTCert() {
        this.TCerts.clear();
    }

    public CertKeyPair getEcertKeyPair() {
        return ecertKeyPair;
    }

    public CertKeyPair getUniqueKeyPair() {
        return uniqueKeyPair;
    }
}
