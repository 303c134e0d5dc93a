/*
 * Builds contract parameters with from, to, payload, a nanosecond-scale timestamp and a nonce. The
 * two constructors differ only in the target: the two-argument one leaves to empty and uses bin as
 * the payload. serlize goes through json-lib and the getters, while serlizeByString assembles the
 * JSON text directly from the fields.
 */
package cn.dralatia.sdk.rpc.params;

import cn.dralatia.sdk.rpc.utils.Utils;

import java.util.Date;

import net.sf.json.JSONObject;

public class InvokeParams implements Params {
    protected String from;
    protected String to;
    protected String payload;
    protected long   timestamp;
    /**
     * Set by Utils.genNonce when the object is created, before either constructor body runs.
     */
    protected long   nonce = Utils.genNonce();

    public InvokeParams(String from, String bin) {
        long timestamp = new Date().getTime();
        this.from = from;
        this.to = "";
        this.payload = bin;
        // Milliseconds times one million puts the value on a nanosecond scale, and then a random
        // offset is added, so a getTime of 5 gives 5,000,000 plus the offset.
        this.timestamp = timestamp * 1000000;
        this.timestamp += Utils.randInt(1000, 1000000);
    }

    public InvokeParams(String from, String contractAddr, String input) {
        long timestamp = new Date().getTime();
        this.from = from;
        this.to = contractAddr;
        this.payload = input;
        this.timestamp = timestamp * 1000000;
        this.timestamp += Utils.randInt(1000, 1000000);
    }

    @Override
    public String serlize() {
        JSONObject jsonObject = JSONObject.fromObject(this);
        return jsonObject.toString();
    }

    @Override
    public String serlizeByString() {
        // Uses the raw fields, so from has no 0x prefix here, unlike serlize, which goes through
        // getFrom; timestamp is quoted but nonce is not.
        return "{\"from\": \"" + this.from + "\"," +
                "\"to\": \"" + this.to + "\"," +
                "\"payload\":\"" + this.payload + "\"," +
                "\"timestamp\": \"" + String.valueOf(timestamp) + "\"," +
                "\"nonce\": " + String.valueOf(nonce) +
                "}";
    }

    public String getFrom() {
        if (this.from.startsWith("0x")) {
            return this.from;
        }else {
            return "0x" + this.from;
        }
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {  return to;  }

    public void setTo(String to) {  this.to = to;  }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getNonce(){ return nonce; }

}
