/*
 * Base for client descriptions: fixes the OS type and makes subclasses write JSON.
 */
package com.lanlazo.paprika.transfer.info;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ClientInfoBase
{
    public String osType = "android";

    public abstract void fillJson(JSONObject jsonobject) throws JSONException;
}
