/*
 * Wraps a standard RPC reply whose result is a JSON array of subscriptions, and keeps the raw
 * reply text alongside the parsed array.
 */
package cn.dralatia.sdk.websocket.returns;

import cn.dralatia.sdk.rpc.DralatiaAPI;
import cn.dralatia.sdk.rpc.returns.StdReturn;

import net.sf.json.JSONArray;

import org.apache.log4j.Logger;

public class SubscriptionReturn extends StdReturn {
    private static Logger logger = Logger.getLogger(DralatiaAPI.class);
    private JSONArray subArray;
    private String origin;
    public SubscriptionReturn(String jsonString) {
        super(jsonString);
        origin=jsonString;
        String  result = this.getResult();
        // isSuccess is inherited from StdReturn; on failure the array is set to empty rather than
        // null, so callers can iterate over it without a null check.
        if(this.isSuccess()){
            subArray = JSONArray.fromObject(result);
        }else {
            subArray = new JSONArray();
        }
    }

    public JSONArray getSubArray() {
        return subArray;
    }

    public void setSubArray(JSONArray subArray) {
        this.subArray = subArray;
    }
    public String getOrigin(){
        return origin;
    }
    public void setOrigin(String origin) {
        this.origin=origin;
    }
}
