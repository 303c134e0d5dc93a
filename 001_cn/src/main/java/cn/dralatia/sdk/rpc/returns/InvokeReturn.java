/*
 * Reports the outcome of a contract invocation in one of two states. Error has code 1, status
 * "ERROR", caller-given info, and null result and log. Success has code 0, status "SUCCESS", and
 * the given result and log arrays.
 */
package cn.dralatia.sdk.rpc.returns;

import net.sf.json.JSONArray;

public class InvokeReturn {

    private String txHash; // transaction hash

    private int code; // return code 0:success 1:error

    private String status; // return status SUCCESS/ERROR

    private String info; // invocation result: invoke success /invoke error

    private JSONArray result; // ret

    private JSONArray log; // log

    public InvokeReturn(String Info,String txhash) {
        this.result = null;
        this.log = null;
        this.code = 1;
        this.status = "ERROR";

        info = Info;
        txHash = txhash;
    }

    public InvokeReturn(JSONArray ReturnArrray, JSONArray ReturnLog,String txhash) {
        this.result = ReturnArrray;
        this.log = ReturnLog;
        this.code = 0;
        this.status = "SUCCESS";
        this.info = "invoke Success!";
        this.txHash = txhash;
    }

    /**
     * Puts any instance, including a successful one, into the same error state the first
     * constructor builds, discarding its result and log.
     */
    public void setError(String Info,String txhash) {
        this.result = null;
        this.log = null;
        this.code = 1;
        this.status = "ERROR";

        this.info = Info;
        this.txHash = txhash;
    }

    public String getTxHash() {
        return txHash;
    }

    @Deprecated
    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public JSONArray getResult() {
        return result;
    }

    public JSONArray getLog() {
        return log;
    }

    public String getInfo() {
        return info;
    }
}
