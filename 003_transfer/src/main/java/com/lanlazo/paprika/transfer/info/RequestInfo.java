/*
 * Builds a device description from Build and the app's package name and writes it, with the
 * inherited osType, into a JSON object that TransferSessionBase.postRequest sends.
 */
package com.lanlazo.paprika.transfer.info;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes the device and the app for device/create and device/update.
 */
public final class RequestInfo extends ClientInfoBase
{
    public static RequestInfo create(Context context)
    {
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.deviceModel = Build.MODEL;
        requestInfo.osVersion = Build.VERSION.RELEASE;
        requestInfo.packageName = context.getPackageName();
        return requestInfo;
    }

    @Override
    public final void fillJson(JSONObject jsonobject) throws JSONException {
        jsonobject.put("os_type", osType);
        jsonobject.put("os_version", osVersion);
        jsonobject.put("device_model", deviceModel);
        jsonobject.put("package_name", packageName);
    }

    public String deviceModel;
    public String osVersion;
    public String packageName;
}
