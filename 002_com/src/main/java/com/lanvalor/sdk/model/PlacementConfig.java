/*
 * Turns a placement's JSON into the values needed to render it: loadPlacement stores the data,
 * reads the color from the top-level configurables, and reads image URLs and the primary action
 * from the first ad and its first button. getDeviceType and getImageUrl then choose between phone
 * and tablet using the DisplayInfo orientation and the width passed to setContainerWidth. Call
 * setContainerWidth before either getter; until then the width is 0.
 */
package com.lanvalor.sdk.model;

import android.content.res.Configuration;

import com.lanvalor.sdk.DisplayInfo;
import com.lanvalor.sdk.PlacementData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configuration Model used for rendering placements
 */

public class PlacementConfig {

    public enum DeviceType {
        PHONE,
        TABLET
    }


    private String color;
    private int containerWidth;
    private PlacementData placementData;
    private String phoneImageUrl;
    private String tabletImageUrl;
    private String trackerUrl;
    private String actionType;

    public PlacementData getPlacementData() {
        return this.placementData;
    }

    public void setContainerWidth(int containerWidthDIP) {
        this.containerWidth = containerWidthDIP;
    }

    /**
     * Only portrait orientation lets width decide: 640 gives PHONE, 641 gives TABLET. Any other
     * orientation always gives TABLET. Width stays 0 until set, so it reads PHONE.
     */
    public DeviceType getDeviceType() {

        if (DisplayInfo.getInstance().getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            if (this.containerWidth > 640) {
                return DeviceType.TABLET;
            } else {
                return DeviceType.PHONE;
            }
        } else {
            return DeviceType.TABLET;
        }
    }

    /**
     * Follows the same branching as getDeviceType, so TABLET always pairs with tabletImageUrl and
     * PHONE with phoneImageUrl. Change both methods together.
     */
    public String getImageUrl() {

        if (DisplayInfo.getInstance().getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            if (this.containerWidth > 640) {
                return this.tabletImageUrl;
            } else {
                return this.phoneImageUrl;
            }
        } else {
            return this.tabletImageUrl;
        }
    }

    public String getColor() {
        return this.color;
    }


    public void loadPlacement(PlacementData placementData) throws JSONException {

        // This is assigned before any parsing, so a load that throws still leaves the new data in
        // place, and possibly the new color.
        this.placementData = placementData;


        JSONObject baseConfigurables = placementData.getPlacementJson().getJSONObject("configurables");

        // getString throws JSONException when the key is missing, so every key read in this method
        // is required.
        this.color = baseConfigurables.getString("color");


        JSONArray adsArray = placementData.getPlacementJson().getJSONArray("ads");

        // Only the first ad and its first button are read; any others are ignored.
        if (adsArray.length() > 0) {

            JSONObject ad = adsArray.getJSONObject(0);
            JSONArray buttons = ad.getJSONArray("buttons");

            if (buttons.length() > 0) {


                JSONObject button = buttons.getJSONObject(0);
                this.phoneImageUrl = button.getString("imageurl");

                // The tablet URL comes from the ad's own configurables, not from the
                // placement-level object read above.
                JSONObject configurables = ad.getJSONObject("configurables");

                this.tabletImageUrl = configurables.getString("tablet_imageurl");

                JSONObject actions = ad.getJSONObject("actions");
                JSONObject primaryAction = actions.getJSONObject("primary");

                this.actionType = primaryAction.getString("type");
                this.trackerUrl = primaryAction.getString("tracker_url");


            } else {

                throw new JSONException("Empty Buttons Array");
            }

        } else {

            throw new JSONException("Empty Ads Array");
        }

    }
}
