/*
 * Pairs a key with a nested Params so that ParamsFactory can join several of them into one JSON
 * object.
 */
package cn.dralatia.sdk.rpc.params;

public class JsonParams implements Params{
    private String key;
    private Params params;

    public JsonParams(String key,Params params){
        this.key=key;
        this.params=params;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Params getParam() {
        return params;
    }

    public void setParam(Params params) {
        this.params = params;
    }

    @Override
    public Object serlize() {
        // Produces a bare "key":value member with no braces and inserts the inner value unquoted;
        // serlizeByString gives the same text by also calling serlize.
        return "\""+key+"\":"+params.serlize();
    }
    @Override
    public Object serlizeByString() {
        return "\""+key+"\":"+params.serlize();
    }
}
