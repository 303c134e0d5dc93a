/*
 * Reads the top-level code and message of a response directly, in addition to StdReturn's own
 * envelope parsing.
 */
package cn.dralatia.sdk.rpc.returns;

import net.sf.json.JSONObject;

public class StatusReturn extends StdReturn {
    private int code;

    private String message;

    public StatusReturn(String jsonString) {
        super(jsonString);

        // Not wrapped in a try, so unparseable text or a missing "code" or "message" key throws
        // JSONException.
        JSONObject jsonObject = JSONObject.fromObject(jsonString);
        code = jsonObject.getInt("code");
        message = jsonObject.getString("message");
    }

    @Deprecated
    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

}
