/*
 * Parses an incoming websocket event envelope into its jsonrpc, namespace and result fields, which
 * subclasses then read through getResult to decode the event body.
 */
package cn.dralatia.sdk.websocket.returns;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public abstract class EventReturn {
    private static Logger logger = Logger.getLogger(EventReturn.class);

    private  String jsonrpc;
    private  String namespace;
    private  String result;

    public EventReturn(String jsonString) {
        logger.debug("[EVENT RESPONSE] "+jsonString);
        JSONObject jsonObject;
        try{
            jsonObject = JSONObject.fromObject(jsonString);
            jsonrpc = jsonObject.getString("jsonrpc");
            namespace=jsonObject.getString("namespace");
            // getString returns a nested object as its JSON text, so result holds a string that
            // subclasses parse again.
            result = jsonObject.getString("result");
        }catch (JSONException jsonException){
            jsonException.printStackTrace();
            // When parsing fails, jsonrpc and result get placeholder values and the exception is
            // not rethrown, so construction still succeeds.
            jsonrpc = "invalid";
            result = "{error:\"request failed\"}";
        }
    }

    public String getResult() {
        return result;
    }

    public String getError() {
        return result;
    }



    public String getNamespace() {
        return namespace;
    }
}
