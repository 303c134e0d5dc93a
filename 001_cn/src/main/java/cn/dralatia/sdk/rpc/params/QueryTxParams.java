/*
 * Holds a from/to range for transaction queries, serialized as a JSON object.
 */
package cn.dralatia.sdk.rpc.params;

import net.sf.json.JSONObject;

public class QueryTxParams implements Params {

    private String from;
    private String to;

    public QueryTxParams(String from, String to) {
        this.from = from;
        this.to = to;
        // An empty bound becomes "latest", so ("", "10") gives from latest and to 10; a null
        // argument throws NullPointerException from equals.
        if(from.equals("")){
            this.from = "latest";
        }
        if(to.equals("")){
            this.to = "latest";
        }
    }

    @Override
    public String serlize() {
        JSONObject jsonObject = JSONObject.fromObject(this);
        return jsonObject.toString();
    }

    @Override
    public String serlizeByString() {
        // Builds the text by hand; serlize produces the same two keys through json-lib.
        return "{\"from\": \"" + this.from + "\"," +
                "\"to\": \"" + this.to + "\"" +
                "}";
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }
}
