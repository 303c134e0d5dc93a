/*
 * Builds the stored JSON of an SM2 account: it derives an upper-case address from the public key,
 * encrypts the private key with the password for SMDES, and renders all fields with toString.
 * Transaction.signWithSM2 reads this JSON back and decrypts the key when privateKeyEncrypted is
 * true.
 */
package cn.dralatia.sdk.rpc.account;

import cn.dralatia.sdk.crypto.Algo;
import cn.dralatia.sdk.crypto.ECKey;
import cn.dralatia.sdk.crypto.EncryptoUtils;
import cn.dralatia.sdk.crypto.Version;
import cn.dralatia.sdk.rpc.utils.ByteUtil;

import java.security.GeneralSecurityException;

import net.sf.json.JSONObject;

/**
 * An SM2 account: JSON with publicKey, privateKey (hex), privateKeyEncrypted, address, version,
 * algo. The address is the last 20 bytes of Keccak-256 of the public key's X||Y in upper-case hex
 * (EC accounts use lower case, so the case tells the two apart).
 */
public class Account {
    private String publicKey;
    private String privateKey;
    private boolean privateKeyEncrypted;
    private String address;
    private Version version;
    private Algo algo;

    /**
     * With {@link Algo#SMDES} the private key is encrypted with the password; otherwise it is
     * kept as given.
     */
    public Account(String publicKey, String privateKey, String password, Version version, Algo algo) {
        this.publicKey = publicKey;
        this.version = version;
        this.algo = algo;
        // publicKey must be the hex of a 65-byte 04||X||Y or a 64-byte X||Y for computeAddress to
        // hash the right bytes.
        this.address = ByteUtil.toHexString(ECKey.computeAddress(ByteUtil.hexStringToBytes(publicKey))).toUpperCase();
        if (algo == Algo.SMDES) {
            try {
                this.privateKey = ByteUtil.toHexString(EncryptoUtils.encrypt(ByteUtil.hexStringToBytes(privateKey), password));
            } catch (GeneralSecurityException e) {
                // Wrapped in an unchecked exception, so the constructor declares none.
                throw new IllegalStateException(e);
            }
            this.privateKeyEncrypted = true;
        } else {
            // Every other algo, including SMRAW and the EC ones, stores the hex as given and
            // ignores the password.
            this.privateKey = privateKey;
            this.privateKeyEncrypted = false;
        }
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        json.put("publicKey", publicKey);
        json.put("privateKey", privateKey);
        json.put("privateKeyEncrypted", privateKeyEncrypted);
        json.put("address", address);
        // version.getV() gives "3.0" for V3.
        json.put("version", version.getV());
        json.put("algo", algo.getAlgo());
        return json.toString();
    }
}
