package com.lanvalor.sdk;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lanvalor.sdk.util.HttpHelper;
import com.lanvalor.sdk.util.YMLogger;

import java.util.HashMap;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class TemplateDataService extends IntentService {
    private String placementId;
    private int containerWidthDip;
    private String layoutUrl;
    private int creativeCount;
    private int creativeFormatId;
    private String abTestId;

    public TemplateDataService() {
        super("TemplateDataService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE); // one step more favorable than the default priority

        containerWidthDip = intent.getIntExtra("com.lanvalor.sdk.extra.CONTAINER_WIDTH_DIP", -1);//Get either the DIP/CSS pixels, to compare to template constraints
        placementId = intent.getStringExtra("com.lanvalor.sdk.extra.PLACEMENT_ID"); // placement Id
        layoutUrl = intent.getStringExtra("com.lanvalor.sdk.extra.LAYOUT_URL"); // layout URL from the placement
        creativeCount = intent.getIntExtra("com.lanvalor.sdk.extra.CREATIVE_COUNT", -1); //creative count of the particular layout, used to find the appropriate template url from AdConfig
        creativeFormatId = intent.getIntExtra("com.lanvalor.sdk.extra.CREATIVE_FORMAT_ID", -1); //creative format id of the particular layout, used to find the appropriate template url from AdConfig
        abTestId = intent.getStringExtra("com.lanvalor.sdk.extra.AB_TEST_ID");

        if (hasValidExtras()) {
            String templateUrl = resolveTemplateUrl();
            if (templateUrl != null && !templateUrl.equals("no_template")) {
                String templateData = loadTemplateData(templateUrl);
                if (templateData != null) {
                    broadcastTemplate(placementId, templateData);
                } else {
                    YMLogger.e("TemplateDataService",
                            "Unable to retrieve valid template data from storage or server");
                }
            } else {
                YMLogger.e("TemplateDataService", "Unable to get template URL");
            }
        } else {
            YMLogger.e("TemplateDataService", "Invalid Extras passed to service");
        }
    }

    /**
     * -1 is the intent default for a missing extra, and -343 and the "invalid_" strings are
     * PlacementData's fallbacks. Any of them stops the service before template resolution.
     */
    private boolean hasValidExtras() {
        if (containerWidthDip < 0) return false;

        if (placementId == null || placementId.equals("invalid_pl_id"))
            return false;

        if (layoutUrl == null || layoutUrl.equals("invalid_layout_url"))
            return false;

        if (creativeFormatId == -1 || creativeFormatId == -343) return false;

        if (creativeCount == -1 || creativeCount == -343) return false;

        return true;
    }

    /**
     * AdConfig's template takes priority over the placement's layout URL, and an A/B test ID may
     * then replace either one.
     */
    private String resolveTemplateUrl() {
        String resolvedTemplateUrl;

        //try to find the template through the AdConfig based off of creative format ID, creative count, and width.
        String templateUrlRetrievedFromAdConfig = findCachedTemplateUrl(creativeFormatId, creativeCount, containerWidthDip);
        if (templateUrlRetrievedFromAdConfig.equals("no_template")) {//If none found in adconfig
            resolvedTemplateUrl = layoutUrl;//use the one from the placement
        } else {//otherwise our template url from adconfig is valid
            resolvedTemplateUrl = templateUrlRetrievedFromAdConfig;//use this one
        }

        //Apply A/B Tests to the templateUrl
        if (abTestId != null && !abTestId.equals("invalid_ab_test_id")) {
            resolvedTemplateUrl = resolveAbTestUrl(resolvedTemplateUrl, abTestId);
        }

        return resolvedTemplateUrl;
    }

    //creativeFormatId and creativeCount form the AdConfig key;
    //containerWidthDIP is the width of the container view onscreen.
    private String findCachedTemplateUrl(int creativeFormatId, int creativeCount, int containerWidthDIP) {
        String templateUrl = "no_template";//marks that no template was found
        // The key is "<formatId>_<count>": format 61 with 2 creatives gives "61_2".
        String templateUrlKey = "" + creativeFormatId + "_" + creativeCount;//ex 61_2
        HashMap<Integer, String> mapForCreativeCountAndFormatId = AdConfig.creativeTemplates.get(templateUrlKey);//maps a width in DIP to a template url
        if (mapForCreativeCountAndFormatId != null) {
            if (mapForCreativeCountAndFormatId.size() > 1) { //several width ranges to choose from

                //Loop through the sorted keys, check if our "containerWidthDip" lies between two of them.
                SortedSet<Integer> mapKeysSortedSet = new TreeSet<>(mapForCreativeCountAndFormatId.keySet());//e.g 0, 300, 600, 900
                templateUrl = mapForCreativeCountAndFormatId.get(mapKeysSortedSet.last()); //set to the largest layout by default, in case it goes beyond sizes

                // move all into int array
                int[] sortedKeys = new int[mapKeysSortedSet.size()];
                int index = 0;
                for (Integer k : mapKeysSortedSet) sortedKeys[index++] = k;

                // go through key set to determine range of container width
                for (int i = 0; i < mapKeysSortedSet.size() - 1; i++) {
                    // Picks the lower key of the range that contains the width. With keys 0, 300,
                    // 600, 900, a width of 450 or exactly 300 gets key 300's URL; 900 and above
                    // keeps the largest (900) template.
                    if ((containerWidthDIP) >= sortedKeys[i] && containerWidthDIP < sortedKeys[i + 1]) { //ex: we are in 12 , 200, 400
                        templateUrl = mapForCreativeCountAndFormatId.get(sortedKeys[i]);
                        break;
                    }
                }

                // Covers a null value stored under the chosen key.
                if (templateUrl == null) { //if not found, use the largest template
                    templateUrl = mapForCreativeCountAndFormatId.get(mapKeysSortedSet.last()); //use the largest template
                }

            } else if (mapForCreativeCountAndFormatId.size() == 1) {
                // A single entry is used for any width.
                templateUrl = mapForCreativeCountAndFormatId.values().iterator().next();//use the only template in the map
            }
        }

        // "no_template" comes back when AdConfig has no entry for the key or the entry is empty.
        return templateUrl;
    }

    /**
     * The first URL seen for an A/B test ID is stored and then returned for every later request
     * with that ID, whatever layoutUrl is passed.
     */
    private String resolveAbTestUrl(String layoutUrl, String abTestId) {
        String abTestUrl;

        if (TemplateCache.getInstance().hasTemplate(abTestId)) {
            abTestUrl = TemplateCache.getInstance().getTemplate(abTestId);
        } else {
            TemplateCache.getInstance().putTemplate(abTestId, layoutUrl);// default template becomes the abTestUrl at first.
            abTestUrl = layoutUrl;
        }

        return abTestUrl;
    }

    private String loadTemplateData(String templateUrl) {
        String templateData = TemplateStorage.getInstance().getTemplate(templateUrl);

        // "value_not_found" is TemplateStorage's miss marker. Only a non-null download is saved,
        // so a failed fetch is tried again on the next request.
        if (templateData.equals("value_not_found")) {
            templateData = HttpHelper.fetchUrl(templateUrl);
            if (templateData.equals("invalid_resp")) {
                templateData = null; // HttpHelper's marker for a failed fetch
            }
            if (templateData != null) {
                TemplateStorage.getInstance().saveTemplate(templateUrl, templateData);
            }
        }
        return templateData;
    }

    /**
     * The placement ID travels with the template so receivers can match it to the requesting
     * placement.
     */
    private void broadcastTemplate(String placementId, String templateData) {
        YMLogger.i("TemplateDataService", "9 - Sending Valid Template Data");

        Intent dispatchTemplateReceivedIntent = new Intent("com.lanvalor.sdk.action.TEMPLATE_DATA_RECEIVED");
        dispatchTemplateReceivedIntent.putExtra("com.lanvalor.sdk.extra.PLACEMENT_ID", placementId);
        dispatchTemplateReceivedIntent.putExtra("com.lanvalor.sdk.extra.TEMPLATE_DATA", templateData);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(dispatchTemplateReceivedIntent);
    }

}
