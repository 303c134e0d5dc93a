package cn.dralatia.sdk.rpc.returns;

import cn.dralatia.sdk.rpc.DralatiaAPI;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * Base of every response wrapper. It parses the JSON-RPC envelope, and subclass constructors read
 * getResult and isSuccess after it has run.
 */
public abstract class StdReturn {
    private static Logger logger = Logger.getLogger(DralatiaAPI.class);
    // jsonrpc version of the response
    private String jsonrpc;
    // response namespace
    private String namespace;
    // response id, ignore currently
    private int id;
    // true if successful else false
    private boolean success;
    // result
    private String result;
    // error message.
    private String message;
    //response status code, 0 if successful else non-zero.
    private int rawcode = -1;

    /**
     * cast jsonString to standard return of rpc response.
     * @param jsonString raw response.
     */
    public StdReturn(String jsonString) {
        // The full raw response is logged at debug level.
        logger.debug("[RESPONSE] " + jsonString);
        // Any JSONException, including a missing key, leaves success false with a fixed
        // placeholder result. rawcode stays -1 only if parsing failed before "code" was read.
        try {
            JSONObject jsonObject = JSONObject.fromObject(jsonString);
            jsonrpc = jsonObject.getString("jsonrpc");
            namespace = jsonObject.getString("namespace");
            id = jsonObject.getInt("id");
            rawcode = jsonObject.getInt("code");

            // Only code 0 counts as success. result is kept as text, so subclasses parse nested
            // objects again.
            if (rawcode == 0) {
                result = jsonObject.getString("result");

                success = true;
            } else {
                message = jsonObject.getString("message");
                // The result becomes the text after the first "error msg:" marker, up to any
                // second one, while message keeps the full text. For example "x error msg: bad"
                // gives " bad".
                if (message.contains("error msg:")){
                    result = message.split("error msg:", -1)[1];
                }else{
                    result = message;
                }
                success = false;
            }
        } catch (JSONException jsonException) {
            jsonrpc = "invalid";
            result = "{error:\"request failed\"}";
            success = false;
        }
    }

    /**
     * @return result
     */
    public String getResult() {
        return result;
    }

    /**
     * @return error
     */
    public String getError() {
        return message;
    }

    /**
     * @return true if successful else false
     */
    public boolean isSuccess() {
        return success;
    }

    public int getRawcode() {
        return rawcode;
    }

    /**
     * @return response namespace
     */
    public String getNamespace() {
        return namespace;
    }

    /**
     * @return response id
     */
    public int getId() {
        return id;
    }

    /**
     * set id, mostly not used.
     *
     * @param id to be set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * to string without message.
     *
     * @return to string
     */
    @Override
    public String toString() {
        // result is written without quotes, so the output is valid JSON only when result holds
        // JSON text. message is left out.
        return "{" +
                "\"jsonrpc\":\"" + jsonrpc + '"' +
                ", \"namespace\":\"" + namespace + '"' +
                ", \"id\":" + id +
                ", \"success\":" + success +
                ", \"result\":" + result +
                ", \"code\":" + rawcode +
                '}';
    }

}
