/*
 * Wraps a private key and a transport-encoded public key, and signs string messages into hex
 * strings. The isGM flag, fixed at construction, picks the scheme for every signData call. The GM
 * path uses SM2 through SM2Facade and needs the key to be an SM2Priv; the other uses
 * SHA256withECDSA through a fresh Bouncy Castle provider. The ECDSA path returns "0x0" on any
 * exception, while the SM2 path does so only on IOException.
 */
package cn.dralatia.sdk.crypto;

import cn.dralatia.sdk.rpc.utils.ByteUtil;
import cn.dralatia.sdk.rpc.utils.Utils;
import cn.dralatia.sdk.sm.sm2.SM2Facade;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.Signature;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Private key holder that signs messages with SM2 or ECDSA.
 */
public class UniquePriv {
    private PrivateKey priKey;
    private String publicKeyTansEncoded;
    private boolean isGM;

    public UniquePriv(PrivateKey privateKey, String PublicPem, boolean isGM){
        this.isGM = isGM;
        this.priKey = privateKey;
        this.publicKeyTansEncoded = Utils.transportEncode(PublicPem);
    }

    public String getPublicKeyTansEncoded(){
        return this.publicKeyTansEncoded;
    }


    public PrivateKey getPriKey() {
        return this.priKey;
    }

    public String signData(String message){
        if(this.isGM){
            return signDataWithSM2(message);
        }else {
            return signDataECDSA(message);
        }
    }

    private String signDataWithSM2(String message){
        byte[] result;
        try{
            // The SM2 key's integer is passed as bytes, and a key that is not an SM2Priv fails the
            // cast here.
            result = SM2Facade.sign(((SM2Priv)this.priKey).getPrivateKey().toByteArray(), message);
        }catch (IOException e){
            return "0x0";
        }

        return ByteUtil.toHexString(result);
    }


    private String signDataECDSA(String message) {
        Signature ecdsaSign = null;
        try {
            ecdsaSign = Signature.getInstance("SHA256withECDSA", new BouncyCastleProvider());
            ecdsaSign.initSign(this.priKey);
            // The message is signed as its UTF-8 bytes.
            ecdsaSign.update(message.getBytes("UTF-8"));
            byte[] signature = ecdsaSign.sign();
            return ByteUtil.toHexString(signature);
        } catch (Exception e) {
            return "0x0";
        }
    }

}
