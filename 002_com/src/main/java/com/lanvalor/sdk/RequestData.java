/*
 * Collects the parameters of a placement request through setters and turns them into the JSON
 * object that PlacementRequest posts. Numeric fields start at sentinel values and object fields at
 * null. isValid reports whether every one has been changed from that start, and PlacementRequest
 * checks it before calling toJson, which relies on the fields being set. Pixel sizes are converted
 * to dip here by dividing by the stored density.
 */
package com.lanvalor.sdk;

import com.lanvalor.sdk.util.DeviceInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data POJO holding all parameters to send to the server for sending out a request
 */
public class RequestData {
    private List<String> placementIds;
    private String appId;
    private String sdkVersion;
    private DeviceInfo systemInfo;
    /**
     * -2 and -4.0f mean not set, so a real value equal to its sentinel cannot be told apart from
     * unset and makes isValid return false.
     */
    private int screenWidth = -2, screenHeight = -2, containerViewWidth = -2;
    private float screenDensity = -4.0f;
    private long timeStamp = -2;
    private String deviceHash, fontHash;

    public String getSdkVersion() {
        return sdkVersion;
    }

    public List<String> getPlacementIds() {
        return placementIds;
    }

    public int getContainerWidthDip(){
        // Pixels over density, truncated: a 1080 px container at density 2.75 gives 392.7, so 392.
        return (int) (containerViewWidth / screenDensity);
    }

    public void setPlacementIds(List<String> placementIds) {
        this.placementIds = placementIds;
    }

    public void setContainerViewWidth(int containerViewWidth){
        this.containerViewWidth = containerViewWidth;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setSystemInfo(DeviceInfo systemInfo) {
        this.systemInfo = systemInfo;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setScreenDensity(float screenDensity) {
        this.screenDensity = screenDensity;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setDeviceHash(String deviceHash) {
        this.deviceHash = deviceHash;
    }

    public void setFontHash(String fontHash) {
        this.fontHash = fontHash;
    }

    /**
     * Returns true if all fields are set
     */
    public boolean isValid() {
        // Each field is compared with its own start value, so setting a field back to null or to
        // its sentinel makes the request invalid again.
        return (placementIds != null &&
                appId != null &&
                sdkVersion != null &&
                systemInfo != null &&
                screenWidth != -2 &&
                screenHeight != -2 &&
                screenDensity != -4.0f && containerViewWidth != -2 &&
                timeStamp != -2 &&
                deviceHash != null &&
                fontHash != null);
    }

    /**
     * Builds the JSON parameters sent with the placement request
     *
     * @throws JSONException
     */
    public JSONObject toJson() throws JSONException {
        JSONObject req = new JSONObject();
        // General
        req.put("syn", "android");
        req.put("yaid", appId);
        req.put("sdkv", sdkVersion);
        req.put("sdk", "android");
        req.put("syv", systemInfo.manufacturer);
        req.put("sya", systemInfo.apiLevel);
        req.put("mdl",systemInfo.osVersion);
        req.put("bi", systemInfo.model);
        // The DeviceInfo string fields compared with "unknown" must be non-null, or equals throws.
        // For an unknown network type the key is still sent, with an empty value.
        if(!systemInfo.networkType.equals("unknown")) {
            req.put("bv", systemInfo.networkType);
        } else {
            req.put("bv", "");
        }
        // An unknown language leaves the key out entirely, unlike the network type and the time
        // zone.
        if(!systemInfo.language.equals("unknown")) {
            req.put("vid", systemInfo.language);
        }
        if(!systemInfo.timeZone.equals("unknown")) {
            req.put("bs", systemInfo.timeZone);
        } else {
            // An unknown time zone is sent as a fixed placeholder rather than left out.
            req.put("bs", "????");
        }
        // Geo
        if(systemInfo.latitude != -1337.7 && systemInfo.longitude != -1337.7){
            // Both coordinates are sent only when neither one equals the -1337.7 sentinel.
            req.put("lon", systemInfo.latitude);
            req.put("lat", systemInfo.longitude);
        }

        if(!systemInfo.country.equals("unknown")) {
            req.put("loc", systemInfo.country);
        }

        if(!systemInfo.carrier.equals("unknown")) {
            req.put("lng", systemInfo.carrier);
        }

        // aie is always sent, and the aaid key is added only when this flag is true.
        req.put("aie", systemInfo.limitAdTracking);
        if(systemInfo.limitAdTracking) {
            req.put("aaid", systemInfo.advertisingId);
        }

        int screenHeightDip = (int) (screenHeight / screenDensity);
        int screenWidthDip = (int) (screenWidth / screenDensity);
        // Density is truncated for scd, so 2.75 is sent as 2, while the dip sizes use the full
        // value: 1920 px / 2.75 = 698.
        req.put("scd", (int) screenDensity);
        req.put("sch", screenHeightDip);
        req.put("scw", screenWidthDip);

        // Placements
        JSONArray plIds = new JSONArray();
        // Every placement gets the same container width, since only one is stored.
        for (String placementId : placementIds) {
            JSONObject placement = new JSONObject();
            placement.put("id", placementId);
            placement.put("cwdip", getContainerWidthDip());
            plIds.put(placement);
        }
        req.put("pl", plIds);
        
        req.put("crt", timeStamp);
        req.put("dh", deviceHash);
        req.put("fh", fontHash);

        return req;
    }
}
