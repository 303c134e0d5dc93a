/*
 * Collects string keys mapped to BigInteger values and serializes the map as a JSON object through
 * json-lib.
 */
package cn.dralatia.sdk.rpc.params;

import java.math.BigInteger;
import java.util.HashMap;

import net.sf.json.JSONObject;

public class KeyIntegerParams implements Params {

    /**
     * This is a HashMap, so a repeated key keeps only its last value and the key order in the
     * output is not fixed.
     */
    protected HashMap<String, BigInteger> map=new HashMap<String, BigInteger>();

    public KeyIntegerParams(String key,BigInteger value){
        map.put(key, value);
    }

    public void addKeyValue(String key, BigInteger value){
        map.put(key, value);
    }

    @Override
    public String serlize() {
        JSONObject jsonObject = JSONObject.fromObject(map);
        return jsonObject.toString();
    }

    @Override
    public String serlizeByString() {
        return JSONObject.fromObject(map).toString();
    }
}
