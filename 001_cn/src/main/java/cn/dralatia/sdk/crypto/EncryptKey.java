/*
 * Turns an address and a private key into the stored account JSON, encrypting the key unless the
 * algo is a RAW one.
 */
package cn.dralatia.sdk.crypto;

import cn.dralatia.sdk.rpc.utils.ByteUtil;

import java.security.GeneralSecurityException;

/**
 * Builds the EC account JSON.
 */
public class EncryptKey {

    /**
     * @return {"address","encrypted","version","algo"}: address in lower-case hex, encrypted the
     * private key hex, plain for the RAW algos, else encrypted with the password by EncryptoUtils
     */
    public static String encryptKey(byte[] address, byte[] privKey, String password, Algo algo) throws GeneralSecurityException {
        // With DESede's 8-byte blocks and PKCS5 padding, a 32-byte key becomes 40 bytes, because a
        // full padding block is added.
        byte[] encrypted = (algo == Algo.ECRAW || algo == Algo.SMRAW) ? privKey : EncryptoUtils.encrypt(privKey, password);
        return new ECAccountKey(ByteUtil.toHexString(address), ByteUtil.toHexString(encrypted), Version.V3, algo).toJson();
    }
}
