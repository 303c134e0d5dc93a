/*
 * Pairs two SingleValueReturn responses, filled through the two setters, and returns each one's
 * result string.
 */
package cn.dralatia.sdk.rpc.returns;

public class HmReturn {
    private SingleValueReturn hmvalue;

    private SingleValueReturn invokeSignReturn;

    public void SetHmvalue(SingleValueReturn hmvalue) {
        this.hmvalue = hmvalue;
    }

    public void SetinvokeSignReturn(SingleValueReturn invokeSignReturn) {
        this.invokeSignReturn = invokeSignReturn;
    }

    /**
     * Throws NullPointerException unless SetHmvalue was called first; getInvokeReturn likewise
     * needs SetinvokeSignReturn.
     */
    public String getHmvalue() {
        return hmvalue.getResult();
    }

    public String getInvokeReturn() {
        return invokeSignReturn.getResult();
    }

}
