/*
 * Produces and checks the values for one transfer under two schemes: HmCryptor ciphertexts for the
 * transfer and the remainder, plus an ECIES copy of the transfer amount that only the receiver's
 * ECC private key can open. A payer calls PayerEncryption to obtain all three values. A node calls
 * NodeVerify to confirm that the transfer and remainder ciphertexts combine to the stored total
 * ciphertext. The receiver calls ReceiverVerify to open the ECIES copy and match it against the Hm
 * ciphertext. The static block registers the BouncyCastle provider if it is absent, before any
 * Cipher lookup names "BC".
 */
package cn.dralatia.sdk.HmEncryption;

import cn.dralatia.sdk.HmEncryption.Cryption.HmCryptor;
import cn.dralatia.sdk.HmEncryption.Exception.HmTransferException;
import cn.dralatia.sdk.HmEncryption.HmEncryptionReturn.PayerEncryptionReturn;
import cn.dralatia.sdk.HmEncryption.HmKeyGeneration.HmPublicKey;

import java.math.BigInteger;
import java.security.Security;

import javax.crypto.Cipher;

import org.apache.log4j.Logger;
import org.bouncycastle.jce.interfaces.ECPrivateKey;
import org.bouncycastle.jce.interfaces.ECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class HmEncryptionAPI {

    private static Logger logger = Logger.getLogger(HmEncryptionAPI.class);

    static {
        // ECIES is asked for from the "BC" provider by name.
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * Payer Generate EncryptionCitation
     * @param transferAmount 转账金额
     * @param AllAmount 总共的金额
     * @param hmPublickey Hm公钥
     * @param publicKey   ECC公钥
     * @param illegalHmamount 未验证通过的金额
     */

    public PayerEncryptionReturn PayerEncryption(BigInteger transferAmount, BigInteger AllAmount, HmPublicKey hmPublickey, ECPublicKey publicKey, BigInteger illegalHmamount) throws HmTransferException {
        // Equal amounts pass, giving a remainder of zero; only a transfer larger than the total is
        // rejected.
        if (AllAmount.compareTo(transferAmount) < 0) {
            throw new HmTransferException("transfer amount is less than allAmount");
        }
        BigInteger remainAmount = AllAmount.subtract(transferAmount);
        BigInteger hmtransferamount = HmCryptor.HmEnCryption(transferAmount, hmPublickey);
        BigInteger hmremainamount = null;
        // With a non-null illegalHmamount, that ciphertext is folded into the encrypted remainder
        // through CipherAdd, so the remainder carries the unverified amount as well.
        if (illegalHmamount == null) {
            hmremainamount = HmCryptor.HmEnCryption(remainAmount, hmPublickey);
        } else {
            BigInteger hmremainamount_temp = HmCryptor.HmEnCryption(remainAmount, hmPublickey);
            hmremainamount = HmCryptor.CipherAdd(hmremainamount_temp, illegalHmamount, hmPublickey);
        }

        BigInteger ecctransferamount = null;
        try {
            Cipher encrypter = Cipher.getInstance("ECIES", "BC");  //使用椭圆曲线加密
            encrypter.init(Cipher.ENCRYPT_MODE, publicKey);
            // ECIES encrypts the amount's two's-complement bytes, and the ciphertext bytes are
            // read back as a non-negative integer so they can travel as a BigInteger.
            byte[] ecctransferamountbyte = encrypter.doFinal(transferAmount.toByteArray());
            ecctransferamount = new BigInteger(1, ecctransferamountbyte);
        } catch (Exception e) {
            // On any cipher error the failure is only logged, and the returned object carries a
            // null ECC amount.
            logger.error(e);
        }
        return new PayerEncryptionReturn(hmtransferamount, hmremainamount, ecctransferamount);
    }

    /**
     * 节点验证电子卡是否合法
     *
     * @param publickey        HM公钥
     */
    public boolean NodeVerify(BigInteger hmtransferamount, BigInteger hmremainamount, BigInteger hmallamount, HmPublicKey publickey) {
        // The sum must equal hmallamount exactly as a number; any difference in the ciphertext
        // values gives false.
        BigInteger sum = HmCryptor.CipherAdd(hmtransferamount, hmremainamount, publickey);
        if (sum.compareTo(hmallamount) == 0) {
            return true;
        }
        return false;
    }

    /**
     * 接收方验证
     *
     * @param privateKey : ECC私钥
     * @return: 验证是否通过
     */
    public boolean ReceiverVerify(BigInteger hmtransferamount, BigInteger ecctransferamount, ECPrivateKey privateKey, HmPublicKey Hmpublickey) {
        // These bytes are handed to the ECIES decrypter as they come from the BigInteger, then the
        // plaintext is read as a non-negative integer.
        byte[] eccbyte = ecctransferamount.toByteArray();
        BigInteger detransferamount = null;
        // Decryption errors are logged and fail the verification.
        try {
            Cipher decrypter = Cipher.getInstance("ECIES", "BC");  //使用椭圆曲线加密
            decrypter.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] detransferamountbyte = decrypter.doFinal(eccbyte);
            detransferamount = new BigInteger(1, detransferamountbyte);
        } catch (Exception e) {
            logger.error(e);
            return false;
        }
        //同态判断,得到和hmtransferamount相同长度的密文,再判断
        BigInteger hmtransferamountCompare = HmCryptor.HmEnCryption(detransferamount, Hmpublickey);
        if (hmtransferamountCompare.compareTo(hmtransferamount) == 0) {
            return true;
        }
        return false;
    }

    public void FillSuffix() {
    }
}
