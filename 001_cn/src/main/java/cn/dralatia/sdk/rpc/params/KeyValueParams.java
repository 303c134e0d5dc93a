/*
 * Collects string keys mapped to arbitrary values and renders them as one JSON object through
 * json-lib; both serializers give the same text.
 */
package cn.dralatia.sdk.rpc.params;

import java.util.HashMap;

import net.sf.json.JSONObject;

public class KeyValueParams implements Params {

    /**
     * Adding an existing key replaces its value, and HashMap leaves the key order unspecified.
     */
    protected HashMap<String,Object> map=new HashMap<String,Object>();

    public KeyValueParams(String key,Object value){
        map.put(key,value);
    }
    public void addKeyValue(String key,Object value){
        map.put(key,value);
    }

    @Override
    public String serlize() {
        JSONObject jsonObject=JSONObject.fromObject(map);
        return jsonObject.toString();
    }

    @Override
    public String serlizeByString() {
        return JSONObject.fromObject(map).toString();
    }

}
