/*
 * Fetches placement data for a list of placement IDs and fans the results out as local broadcasts,
 * starting image downloads along the way. onHandleIntent reads the IDs and container width from
 * the intent. buildPlacementRequest fills a RequestData from the SDK, device, display and hash
 * singletons, and PlacementRequest sends it to the ads URL. A valid response is split into extra
 * (wrapper) placements and standard placements. Each dispatched placement has its image URLs
 * collected by key, and each URL starts its own AssetDownloadService request. containerWidthPx and
 * placementIds are instance fields overwritten at the start of each intent.
 */
package com.lanvalor.sdk;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lanvalor.sdk.util.JsonSearch;
import com.lanvalor.sdk.util.YMHash;
import com.lanvalor.sdk.util.YMLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class PlacementDataService extends IntentService {
    private final int apiVersion = 1;

    private int containerWidthPx;
    private List<String> placementIds;

    public PlacementDataService() {
        super("PlacementDataService");
        this.containerWidthPx = 1; //default value in case container width was never set
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE); // one step more favorable than the default priority

        placementIds = intent.getStringArrayListExtra("com.lanvalor.sdk.extra.PLACEMENT_IDS");
        // Defaults to 1 when the extra is missing, the same value the constructor sets.
        containerWidthPx = intent.getIntExtra("com.lanvalor.sdk.extra.CONTAINER_WIDTH_PX", 1);

        // getStringArrayListExtra returns null only when the extra is absent; an empty list still
        // builds and sends a request with no IDs.
        if (placementIds == null) {
            YMLogger.e("PlacementDataService", "Received PlacementData Request with no Placement ID included");
        } else {
            RequestData requestData = buildPlacementRequest(placementIds);
            PlacementRequest placementRequest = new PlacementRequest(requestData);
            placementRequest.send(ApiUrls.getAdsUrl());
            String rawResponse = placementRequest.getResponse();

            // invalid_resp marks a failed request; in that case nothing is broadcast, so receivers
            // get no signal at all.
            if (rawResponse.equals("invalid_resp")) {
                YMLogger.e("PlacementDataService", "Placement Response was invalid");
            } else {
                PlacementResponse placementResponse = new PlacementResponse(rawResponse);
                dispatchResponse(placementResponse);
            }
        }
    }

    private RequestData buildPlacementRequest(List<String> placementIds) {
        RequestData requestData = new RequestData();
        requestData.setAppId(YMSdk.getInstance().getAppId());
        requestData.setSdkVersion("2.3.1");
        requestData.setPlacementIds(placementIds);

        // RequestData converts the width from px to dip when it builds the request.
        requestData.setContainerViewWidth(containerWidthPx);
        requestData.setSystemInfo(DeviceInfoProvider.getInstance().copyDeviceInfo());
        requestData.setScreenDensity(DisplayInfo.getInstance().getDensity());
        requestData.setScreenHeight(DisplayInfo.getInstance().getHeightPixels());
        requestData.setScreenWidth(DisplayInfo.getInstance().getWidthPixels());
        // The timestamp is taken as the request is built, just before it is sent.
        requestData.setTimeStamp(System.currentTimeMillis());

        // Both hashes are read from static fields of YMHash; InitializationService runs
        // YMHash.computeHashes as its first setup step.
        requestData.setDeviceHash(YMHash.deviceHash);
        requestData.setFontHash(YMHash.fontHash);

        return requestData;
    }


    /*
        Dispatches the extra placements (wrapper) first, then each standard placement.
     */
    private void dispatchResponse(PlacementResponse response) {
        boolean hasWrapper = response.hasExtraPlacements();
        if (hasWrapper) {
            dispatchWrapperPlacements(response.getExtraPlacements());
        }

        // send each standard placement
        List<PlacementData> placementDataList = response.getStandardPlacements();
        for (PlacementData placementData : placementDataList) {
            dispatchStandardPlacement(placementData);
        }
    }

    /*
        Broadcasts header and footer together, only when both are present.
     */
    private void dispatchWrapperPlacements(ArrayList<PlacementData> extraPlacements) {
        PlacementData headerWrapperPlacementData = null;
        PlacementData footerWrapperPlacementData = null;

        // determine if top or bottom
        for (PlacementData placementData : extraPlacements) {
            // One errored wrapper placement stops the whole wrapper dispatch, even if earlier
            // placements were already classified and their downloads started.
            if (placementData.hasError()) {
                YMLogger.w("PlacementDataService", "Wrapper PlacementData has Error");
                return;//return immediately if fail
            } else {
                JSONObject jsonObject = placementData.getPlacementJson();
                if (jsonObject != null) {
                    try {
                        JSONObject configurablesJson = jsonObject.getJSONObject("configurables");
                        String tPos = configurablesJson.getString("t_pos");
                        // A t_pos of -1 marks a footer, and any other value marks a header; if two
                        // placements land in the same role, the later one wins.
                        if (tPos.equals("-1")) {
                            footerWrapperPlacementData = placementData;
                        } else {
                            headerWrapperPlacementData = placementData;
                        }
                        // Downloads start for each classified wrapper placement, even when the
                        // pair ends up incomplete and no wrapper broadcast follows.
                        downloadAssets(placementData.getRawResponse()); // start downloading the placement's assets
                    } catch (JSONException e) {
                        YMLogger.e("PlacementDataService", "Wrapper JSON Response is malformed", e);
                    }
                } else {
                    YMLogger.w("PlacementDataService", "Wrapper Placement JSON is null");
                }
            }
        }

        if (headerWrapperPlacementData != null && footerWrapperPlacementData != null) {
            Intent wrapperDataReceivedIntent = new Intent("com.lanvalor.sdk.action.WRAPPER_DATA_RECEIVED");
            wrapperDataReceivedIntent.putExtra("com.lanvalor.sdk.extra.WRAPPER_HEADER_DATA", headerWrapperPlacementData);
            wrapperDataReceivedIntent.putExtra("com.lanvalor.sdk.extra.WRAPPER_FOOTER_DATA", footerWrapperPlacementData);

            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(wrapperDataReceivedIntent);
        }

    }

    private void dispatchStandardPlacement(PlacementData placementData) {
        // Errored standard placements are only logged: no downloads and no broadcast follow.
        if (placementData.hasError()) {
            YMLogger.e("PlacementDataService", "Standard Placement Returned with Error");
        } else {
            // Downloads are queued before the broadcast, so image fetching can already be under
            // way when receivers handle the placement.
            downloadAssets(placementData.getRawResponse()); // start downloading the placement's assets

            YMLogger.i("PlacementDataService", "4 - Dispatching Valid Placement Data");

            Intent placementDataReceivedIntent = new Intent("com.lanvalor.sdk.action.PLACEMENT_DATA_RECEIVED");
            placementDataReceivedIntent.putExtra("com.lanvalor.sdk.extra.PLACEMENT_DATA", placementData);

            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(placementDataReceivedIntent);
        }
    }

    private void downloadAssets(String jsonResponse) {

        try {
            // The raw string is parsed separately here, so a parse error only skips downloads and
            // does not affect the broadcast.
            JSONObject jsonData = new JSONObject(jsonResponse);
            List<String> assetKeys = new ArrayList<>();
            assetKeys.add("imageurl");
            assetKeys.add("tablet_imageurl");
            assetKeys.add("image");
            // Values stored under any of the three keys are collected; an ad with both imageurl
            // and tablet_imageurl yields two URLs and so two download requests.
            List<String> assetUrls = JsonSearch.findValuesByKeys(assetKeys, jsonData);
            startAssetDownloads(assetUrls);
        } catch (JSONException e) {
            YMLogger.e("PlacementDataService", "Error parsing JSON response for asset URLS");
        }
    }

    private void startAssetDownloads(List<String> assetUrls) {
        for (String assetUrl : assetUrls) {
            Intent prefetchAssetIntent = new Intent(getApplicationContext(), AssetDownloadService.class);
            prefetchAssetIntent.putExtra("com.lanvalor.sdk.extra.ASSET_URL", assetUrl);
            // Type 1 is the only type AssetDownloadService acts on.
            prefetchAssetIntent.putExtra("com.lanvalor.sdk.extra.ASSET_TYPE", 1);
            // Each URL is a separate intent; the IntentService handles them one at a time on its
            // worker thread, and URLs already cached succeed without a network call.
            getApplicationContext().startService(prefetchAssetIntent);
        }
    }
}
