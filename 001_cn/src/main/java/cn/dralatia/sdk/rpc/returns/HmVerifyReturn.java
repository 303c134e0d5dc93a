/*
 * Plain holder for a transaction return string, a verify response and a string array. Each is set
 * and read through its own accessors with no checks or parsing, and every field is null until its
 * setter runs.
 */
package cn.dralatia.sdk.rpc.returns;

public class HmVerifyReturn {
    private String transactionReturn;

    private SingleValueReturn verifyReturn;

    private String[] hmtransferStr;

    public HmVerifyReturn() {

    }

    public String getTransactionReturn() {
        return transactionReturn;
    }

    public void setTransactionReturn(String transactionReturn) {
        this.transactionReturn = transactionReturn;
    }

    public SingleValueReturn getVerifyReturn() {
        return verifyReturn;
    }

    public void setVerifyReturn(SingleValueReturn verifyReturn) {
        this.verifyReturn = verifyReturn;
    }

    public String[] getHmtransferStr() {
        return hmtransferStr;
    }

    public void setHmtransferStr(String[] hmtransferStr) {
        this.hmtransferStr = hmtransferStr;
    }
}
