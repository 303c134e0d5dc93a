/*
 * Builds transfer parameters with sender, receiver, value, a nanosecond-scale timestamp and a
 * nonce. serlize goes through json-lib and the getters, which add a 0x prefix to from and to.
 * serlizeByString writes the raw fields with every value quoted.
 */
package cn.dralatia.sdk.rpc.params;

import cn.dralatia.sdk.rpc.utils.Utils;

import java.util.Date;

import net.sf.json.JSONObject;

public class TxParams implements Params {
    protected String from;
    protected String to;
    protected long   value;
    protected long   timestamp;
    protected long   nonce=Utils.genNonce();

    /**
     * Used by subclasses; it leaves from, to, value and timestamp at their defaults, and only the
     * nonce initializer runs.
     */
    protected TxParams() {};

    public TxParams(String from, String to, long value) {
        long timestamp = new Date().getTime();
        this.from = from;
        this.to = to;
        this.value = value;
        // As in InvokeParams, milliseconds times one million plus a random offset from
        // Utils.randInt(1000, 1000000).
        this.timestamp = timestamp * 1000000;
        this.timestamp += Utils.randInt(1000, 1000000);
    }

    @Override
    public String serlizeByString() {
        return "{\"from\": \"" + this.from + "\"," +
                "\"to\": \"" + this.to + "\"," +
                "\"value\":\"" + String.valueOf(this.value) + "\"," +
                "\"timestamp\": \"" + String.valueOf(this.timestamp) + "\"," +
                "\"nonce\": \"" + String.valueOf(this.nonce) + "\"" +
                "}";
    }

    @Override
    public String serlize() {
        JSONObject jsonObject = JSONObject.fromObject(this);
        return jsonObject.toString();
    }

    public String getFrom() {
        if (this.from.startsWith("0x")) {
            return this.from;
        } else {
            return "0x" + this.from;
        }
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        // Prefixes 0x only when it is absent, so "ab" and "0xab" both yield "0xab".
        if (this.to.startsWith("0x")) {
            return this.to;
        } else {
            return "0x" + this.to;
        }
    }

    public void setTo(String to) {
        this.to = to;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public long getTimestamp() {
        return timestamp;
    }
    public long getNonce() {
        return nonce;
    }
}
