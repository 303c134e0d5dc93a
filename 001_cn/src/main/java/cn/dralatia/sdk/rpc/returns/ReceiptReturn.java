/*
 * Builds transaction receipts in three ways: from a raw single-receipt response, from an already
 * parsed SingleValueReturn, or, through getReceipts, one per element of an array result. Each path
 * lets StdReturn parse the envelope and then fills the address, ret, log and hash strings. version
 * defaults to "1.2-" and vmType to "EVM" when absent. On failure every string field is empty and
 * code is the raw envelope code. The decoded ret and log arrays are never filled here; callers
 * supply them through the setters.
 */
package cn.dralatia.sdk.rpc.returns;

import cn.dralatia.sdk.rpc.DralatiaAPI;

import java.util.ArrayList;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class ReceiptReturn extends StdReturn {
    private static Logger logger = Logger.getLogger(DralatiaAPI.class);

    private String contractAddress;

    private String ret;

    /**
     * Stays null until setDecodedRet is called; dLog likewise waits for setDecodedLog.
     */
    private JSONArray dRet;

    private String txHash;

    private String log;

    private JSONArray dLog;

    private String origin;

    private String version;

    private String vmType;

    /**
     * 200 for a receipt that was read, 301 when ret is "0x0", otherwise the envelope's raw code,
     * e.g. -32004.
     */
    private int code;

    public static ArrayList<ReceiptReturn> getReceipts(String jsonString) {
        // parsed only to reject malformed input early
        JSONObject.fromObject(jsonString);
        SingleValueReturn singleValueReturn = new SingleValueReturn(jsonString);

        JSONArray jsonArray = JSONArray.fromObject(singleValueReturn.getResult());

        ArrayList<ReceiptReturn> receiptReturns = new ArrayList<ReceiptReturn>();

        for (Object receipt : jsonArray) {
            // Every element also receives the full response, so all receipts share the envelope's
            // success flag and raw code.
            receiptReturns.add(new ReceiptReturn(receipt, jsonString));
        }

        return receiptReturns;
    }

    public ReceiptReturn(String jsonString) {
        super(jsonString);
        // Set first so that origin holds the raw response on success; the failure branch clears
        // it.
        origin = jsonString;

        String result = getResult();
        if (isSuccess()) {
            JSONObject jsonObj = JSONObject.fromObject(result);
            this.code = 200;
            contractAddress = jsonObj.getString("contractAddress");
            ret = jsonObj.getString("ret");
            log = jsonObj.getString("log");
            txHash = jsonObj.getString("txHash");
            if (jsonObj.has("version"))
                version = jsonObj.getString("version");
            else
                version = "1.2-";
            if (jsonObj.has("vmType")) {
                vmType = jsonObj.getString("vmType");
            } else {
                vmType = "EVM";
            }
            // A ret of exactly "0x0" keeps the receipt successful but changes code to 301; "0x00"
            // would stay 200.
            if (ret.equals("0x0")) {
                this.code = 301;
            }
        } else {
            contractAddress = "";
            ret = "";
            log = "";
           txHash = "";
            origin = "";
            version="";
            vmType="";

            switch (getRawcode()) {
                case -32005:
                    code = 402;
                    break;
                case -32004:
                    code = 404;
                    break;
                case -32003:
                    code = 403;
                    break;
                case -32001:
                    code = 401;
                    break;
                default:
                    code = getRawcode();
                    break;
            }
            // This assignment runs after the switch, so in this branch code always ends equal to
            // getRawcode(). For -32004 the switch picks 404, but code is left at -32004.
            code = getRawcode();
        }
    }

    public ReceiptReturn(SingleValueReturn singleValueReturn) {
        // StdReturn.toString writes result unquoted, so a JSON object result is parsed again here
        // and comes back as this instance's result string.
        super(singleValueReturn.toString());
        // origin is built by json-lib from the bean properties of the SingleValueReturn, not from
        // raw response text.
        origin = JSONObject.fromObject(singleValueReturn).toString();

        String result = getResult();
        if (isSuccess()) {
            try {
                JSONObject jsonObj = JSONObject.fromObject(result);
                contractAddress = jsonObj.getString("contractAddress");
                this.code = 200;
                ret = jsonObj.getString("ret");
                log = jsonObj.getString("log");
                txHash = jsonObj.getString("txHash");
                if (jsonObj.has("version"))
                    version = jsonObj.getString("version");
                else
                    version = "1.2-";
                if (jsonObj.has("vmType"))
                    vmType = jsonObj.getString("vmType");
                else vmType="EVM";
                if (ret.equals("0x0")) {
                    this.code = 301;
                }
            } catch (JSONException jsonException) {
                logger.warn("cast to ReceiptReturn failed.");
            }
        } else {
            contractAddress = "";
            ret = "";
            log = "";
            txHash = "";
            origin = "";
            version="";
            vmType="";

            switch (getRawcode()) {
                case -32005:
                    code = 402;
                    break;
                case -32004:
                    code = 404;
                    break;
                case -32003:
                    code = 403;
                    break;
                case -32001:
                    code = 401;
                    break;
                default:
                    code = getRawcode();
                    break;
            }
            // As in the string constructor, code ends as the raw envelope code.
            code = getRawcode();
        }
    }

    /**
     * Reads one element of an array result; the full response passed to super only supplies
     * success and the raw code. On the success path origin is not set and stays null.
     */
    private ReceiptReturn(Object jsonObject, String jsonString) {
        super(jsonString);

        if (isSuccess()) {
            JSONObject jsonObj = JSONObject.fromObject(jsonObject);
            // An element with an "error" key still gets code 200. It carries only its "hash"
            // value, read into txHash, and every other string is empty.
            if (jsonObj.has("error")) {
                txHash = jsonObj.getString("hash");
                this.code = 200;
                contractAddress = "";
                ret = "";
                log = "";
                origin = "";
                version="";
                vmType="";
            } else {
                this.code = 200;
                contractAddress = jsonObj.getString("contractAddress");
                ret = jsonObj.getString("ret");
                log = jsonObj.getString("log");
                txHash = jsonObj.getString("txHash");
                if (jsonObj.has("version"))
                    version = jsonObj.getString("version");
                else
                    version = "1.2-";
                if (jsonObj.has("vmType"))
                    vmType = jsonObj.getString("vmType");
                else vmType="EVM";
                if (ret.equals("0x0")) {
                    this.code = 301;
                }
            }
        } else {
            contractAddress = "";
            ret = "";
            log = "";
            txHash = "";
            origin = "";
            version="";
            vmType="";

            switch (getRawcode()) {
                case -32005:
                    code = 402;
                    break;
                case -32004:
                    code = 404;
                    break;
                case -32003:
                    code = 403;
                    break;
                case -32001:
                    code = 401;
                    break;
                default:
                    code = getRawcode();
                    break;
            }
            // Same as above: the raw code replaces whatever the switch mapped.
            code = getRawcode();
        }
    }

    public String getContractAddress() {
        return contractAddress;
    }

    public String getRet() {
        return ret;
    }

    @Override
    public String toString() {
        // dRet and dLog print as null until their setters run.
        return "ReceiptReturn{" +
                "contractAddress='" + contractAddress + '\'' +
                ", ret='" + ret + '\'' +
                ", dRet=" + dRet +
                ", txHash='" + txHash + '\'' +
                ", log='" + log + '\'' +
                ", dLog=" + dLog +
                ", origin='" + origin + '\'' +
                ", version='" + version + '\'' +
                ", vmType='" + vmType + '\'' +
                ", code=" + code +
                '}';
    }

    public String getTxHash() {
        return txHash;
    }

    @Deprecated
    public int getCode() {
        return code;
    }

    public String getLog() {
        return log;
    }

    public String getVersion() {
        return version;
    }

    public String getVmType() {
        return vmType;
    }

    public JSONArray getDecodedRet() {
        return dRet;
    }

    public void setDecodedRet(JSONArray dRet) {
        this.dRet = dRet;
    }

    public JSONArray getDecodedLog() {
        return dLog;
    }

    public void setDecodedLog(JSONArray dLog) {
        this.dLog = dLog;
    }
}
