/*
 * Loads a private key and a public key from two PEM files, wraps them in a UniquePriv, and caches
 * the transport-encoded public key string that UniquePriv reports.
 */
package cn.dralatia.sdk.rpc.cert;

import cn.dralatia.sdk.crypto.UniquePriv;
import cn.dralatia.sdk.rpc.utils.Utils;

public class CertKeyPair {
    /**
     * 关联独有私钥和公钥信息的类
     */
    private UniquePriv uniPriv;
    private String     publicKeyString;

    /**
     * 初始化证书或密钥对
     * 从文件导入证书秘钥对，由于sdk中使用UniquePriv以存取唯一私钥，所以需要将导入的文件
     * 转化为私钥对和公钥串
     * @param privFilePath 私钥文件路径
     * @param pubFilePath  公钥文件路径
     */
    public CertKeyPair(String privFilePath, String pubFilePath) throws Exception {
        // The GM flag is detected from the private key file and passed on to UniquePriv; read or
        // parse errors propagate out of the constructor.
        boolean isGM = CertUtils.isGMCert(privFilePath);
        // 导入证书或密钥文件
        String pubPem = Utils.readFile(pubFilePath);

        this.uniPriv = new UniquePriv(CertUtils.getPrivateKeyFromPEM(privFilePath), pubPem, isGM);
        this.publicKeyString = uniPriv.getPublicKeyTansEncoded();
    }

    public UniquePriv getPriv() {
        return uniPriv;
    }

    public String getPublicKeyString() {
        return publicKeyString;
    }
}
