/*
 * Read-only holder for the payer's three outputs: the Hm transfer ciphertext, the Hm remainder
 * ciphertext and the ECIES transfer amount.
 */
package cn.dralatia.sdk.HmEncryption.HmEncryptionReturn;

import java.math.BigInteger;

/**
 * 付款方返回参数
 */
public class PayerEncryptionReturn {
    private BigInteger HmtransferAmount;
    private BigInteger HmRemainAmount;
    /**
     * May be null, either because PayerEncryption's ECIES step failed or because the two-argument
     * constructor was used.
     */
    private BigInteger EccTransferAmount;

    public PayerEncryptionReturn(BigInteger hmtransferamount, BigInteger hmremainamount, BigInteger ecctransferamount) {
        HmtransferAmount = hmtransferamount;
        HmRemainAmount = hmremainamount;
        EccTransferAmount = ecctransferamount;
    }

    /**
     * Leaves EccTransferAmount null, so getEccTransferAmount returns null for objects built this
     * way.
     */
    public PayerEncryptionReturn(BigInteger hmtransferamount, BigInteger hmremainamount) {
        HmtransferAmount = hmtransferamount;
        HmRemainAmount = hmremainamount;
    }

    public BigInteger getHmtransferAmount() {
        return HmtransferAmount;
    }

    public BigInteger getHmRemainAmount() {
        return HmRemainAmount;
    }

    public BigInteger getEccTransferAmount() {
        return EccTransferAmount;
    }
}
