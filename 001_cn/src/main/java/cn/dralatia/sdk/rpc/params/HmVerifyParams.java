/*
 * Carries parallel arrays of raw values and their encrypted strings plus one illegalhm string,
 * serialized as a JSON object through json-lib.
 */
package cn.dralatia.sdk.rpc.params;

import net.sf.json.JSONObject;

public class HmVerifyParams implements Params{
    protected long[] rawValue;
    protected String[] encryValue;
    protected String illegalhm;

    public HmVerifyParams(long[] transferamounts, String[] hmtransferamounts, String illegalhm){
        this.rawValue=transferamounts;
        this.encryValue=hmtransferamounts;
        this.illegalhm=illegalhm;
    }

    public String getIllegalhm() {
        return illegalhm;
    }

    public long[] getRawValue() {
        return rawValue;
    }

    public String[] getEncryValue() {
        return encryValue;
    }

    @Override
    public String serlize() {
        // json-lib reads the getters, so the keys are rawValue, encryValue and illegalhm and the
        // arrays become JSON arrays; both serializers match.
        JSONObject jsonObject = JSONObject.fromObject(this);
        return jsonObject.toString();
    }

    @Override
    public String serlizeByString() {
        return JSONObject.fromObject(this).toString();
    }
}
