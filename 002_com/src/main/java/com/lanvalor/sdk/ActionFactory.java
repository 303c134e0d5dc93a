/*
 * Builds the ClickAction for an ad from two JSON objects: the configurables' "link_type" picks the
 * kind of action, and the primary action's tracker URL becomes its click URL.
 */
package com.lanvalor.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionFactory {

    public ClickAction createAction(JSONObject configurablesObject, JSONObject actionsObject) throws JSONException {
        String linkType = configurablesObject.getString("link_type");

        JSONObject defAction = actionsObject.getJSONObject("primary");
        // tracker_url is read before the switch, so a missing "primary" object or URL raises
        // JSONException even for an unusable link type.
        String trackerUrl = defAction.getString("tracker_url");

        switch (linkType) {
            case "application":
                String appStoreId = configurablesObject.getString("app_store_id");
                return createApplicationAction(trackerUrl, appStoreId);
            case "website":
                return createWebsiteAction(trackerUrl);
            // "call" shares the default branch, so it and any unlisted type end in JSONException.
            case "call":
                //intentional fall
            default:
                throw new JSONException("Unknown link type used");
        }
    }

    private ClickAction createApplicationAction(String clickUrl, String appStoreId) throws JSONException {
        return new AppStoreClickHandler(clickUrl, appStoreId);
    }

    private ClickAction createWebsiteAction(String clickUrl) {
        return new UrlOpener(clickUrl);
    }
}
