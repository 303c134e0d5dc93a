/*
 * Builds the SM2 signature for an unregister request that names a queue and an exchange. Key
 * handling and signature layout match MQParam.Builder.signWithSM2, but the signature is returned
 * to the caller, not stored.
 */
package cn.dralatia.sdk.mq.params;

import cn.dralatia.sdk.crypto.EncryptoUtils;
import cn.dralatia.sdk.rpc.utils.ByteUtil;
import cn.dralatia.sdk.sm.sm2.SM2Facade;

import net.sf.json.JSONObject;

public class UnRegParam {

    private String qname;

    private String exchName;

    public UnRegParam(String qname, String exchName) {
        this.qname = qname;
        this.exchName = exchName;
    }

    public String signWithSM2(String accountJSON, String password) throws Exception {
        JSONObject jsonObject = JSONObject.fromObject(accountJSON);
        boolean privateKeyEncrypted = jsonObject.getBoolean("privateKeyEncrypted");
        String rawPrivateKey = jsonObject.getString("privateKey");
        String pub = jsonObject.getString("publicKey");
        String privateKey;

        if (privateKeyEncrypted) {
            privateKey = ByteUtil.toHexString(EncryptoUtils.decrypt(ByteUtil.hexStringToBytes(rawPrivateKey), password));
        } else {
            privateKey = rawPrivateKey;
        }
        // The signed text is the queue name and the exchange name joined by a colon, such as
        // "q1:ex1".
        String needHash = qname + ":" + exchName;
        // The leading "0x" is removed only when the queue name begins with it, so "0xq1:ex1" is
        // signed as "q1:ex1".
        if (needHash.startsWith("0x")) {
            needHash = needHash.substring(2);
        }
        byte[] flag = new byte[1];
        // SM2
        flag[0] = 0x01;
        byte[] signatureBytes = SM2Facade.sign(ByteUtil.hexStringToBytes(privateKey), needHash);
        String signature = ByteUtil.toHexString(flag) + pub.toLowerCase() + ByteUtil.toHexString(signatureBytes);
        System.out.println("signed string: " + signature);
        return signature;
    }
}
