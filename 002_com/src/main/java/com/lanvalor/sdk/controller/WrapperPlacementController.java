/*
 * Holds one header or footer placement. It parses placement data into a PlacementConfig, picks the
 * image for the device type derived from the width, and loads that image through AssetManager.
 * Once the image is ready and a view is attached, it applies the image and notifies the shared
 * PlacementHeaderFooterController. That controller then drives the view through isReady, the color
 * getters and setViewProportion. The view and the asset can arrive in either order, since
 * setPlacementView applies an already loaded asset. A click on the call to action builds an action
 * from the first ad in the placement JSON.
 */
package com.lanvalor.sdk.controller;

import android.content.Context;

import com.lanvalor.sdk.ActionFactory;
import com.lanvalor.sdk.ClickAction;
import com.lanvalor.sdk.DisplayInfo;
import com.lanvalor.sdk.PlacementData;
import com.lanvalor.sdk.YMWrapperPlacementView;
import com.lanvalor.sdk.model.AssetManager;
import com.lanvalor.sdk.model.PlacementConfig;
import com.lanvalor.sdk.model.TemplateManager;
import com.lanvalor.sdk.util.YMLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WrapperPlacementController implements AssetManager.AssetListener, TemplateManager.TemplateListener {

    private YMWrapperPlacementView placementView;
    private PlacementHeaderFooterController headerFooterController;
    private PlacementConfig model;
    private String assetUrl;
    private boolean assetReady = false;
    /**
     * Device type at the last asset load, compared in onWidthChanged to skip reloads when it has
     * not changed.
     */
    private PlacementConfig.DeviceType lastDeviceType;

    public WrapperPlacementController() {
        model = new PlacementConfig();
    }

    public PlacementConfig getModel() {
        return model;
    }

    public void setHeaderFooterController(PlacementHeaderFooterController baseController) {
        this.headerFooterController = baseController;
    }

    public void setPlacementView(YMWrapperPlacementView view) {
        this.placementView = view;

        if(placementView != null && assetReady) {
            placementView.applyDownloadedAsset(assetUrl, model.getDeviceType());
        }
    }

    public YMWrapperPlacementView getPlacementView() {
        return placementView;
    }

    /**
     * A JSON parse error is logged and not rethrown.
     */
    public void setPlacementData(PlacementData data) {
        try {
            getModel().loadPlacement(data);
        } catch (JSONException e) {
            YMLogger.e("WrapperPlacementController", "Error parsing JSON for model", e);
        }
    }

    public void onWidthChanged(int width) {
        // Converts pixels to density-independent units before storing, so 1080 at a density of 3.0
        // gives 360.
        model.setContainerWidth((int) (width / DisplayInfo.getInstance().getDensity()));

        // Reloads only when the device type derived from the width changes. lastDeviceType starts
        // null, so the first call loads unless getDeviceType returns null.
        if(lastDeviceType != model.getDeviceType()) {
            loadAsset();
            lastDeviceType = model.getDeviceType();
        }
    }

    public void loadAsset() {
        String assetToDownload = model.getImageUrl();

        // A cached image is applied at once, through the same path a finished download takes.
        if (AssetManager.getInstance().isCached(assetToDownload)) {
            onAssetLoaded(assetToDownload);
        } else {
            AssetManager.getInstance().requestAsset(assetToDownload, this);
        }
    }

    public void expandIfCollapsed() {
        // Only a fully collapsed view, with height 0, is animated to its max height.
        if(placementView != null && placementView.getCurrentHeight() == 0) {
            placementView.animateToMaxHeight();
        }
    }

    public void setViewProportion(float proportionalHeight) {
        if(placementView != null) {
            placementView.setProportionalHeight(proportionalHeight);
        }
    }

    public boolean isReady() {
        return assetReady && getPlacementView() != null;
    }

    public void applyBackgroundColor() {
        String color = getModel().getColor();
        getPlacementView().setBackgroundColor(color);
    }

    public String getBackgroundColor() {
        return getModel().getColor();
    }

    @Override
    public void onTemplateData(String templateData) {
        if (placementView != null && assetReady) {
            placementView.applyDownloadedAsset(assetUrl, model.getDeviceType());
        }
    }

    @Override
    public void onAssetLoaded(String assetUrl) {
        // The image URL can change after a device type change while a download is still running. A
        // download for an older URL is therefore ignored.
        if (getModel().getImageUrl().equals(assetUrl)) {
            this.assetUrl = assetUrl;
            this.assetReady = true;

            if (placementView != null) {
                placementView.applyDownloadedAsset(this.assetUrl, model.getDeviceType());
                // Requires setHeaderFooterController to have been called first, which the
                // PlacementHeaderFooterController constructor does.
                headerFooterController.onLayoutReady();
            }
        }
    }

    @Override
    public void onAssetFailed(String assetUrl) {
        // Leaves isReady false, so this controller does not report its layout ready until a later
        // load succeeds.
        this.assetReady = false;
    }

    public void handleCtaClick(Context context){
        if(getModel() != null) {
            try {
                // Uses only the first entry of the ads array. A missing ads, configurables or
                // actions key throws JSONException, which is logged.
                JSONObject placementJson = getModel().getPlacementData().getPlacementJson();
                JSONArray adsArray = placementJson.getJSONArray("ads");
                if(adsArray.length() > 0) {
                    JSONObject firstAd = adsArray.getJSONObject(0);

                    JSONObject configurables = firstAd.getJSONObject("configurables");
                    JSONObject actions = firstAd.getJSONObject("actions");

                    ClickAction action = new ActionFactory().createAction(configurables, actions);
                    action.execute(context);
                }
            } catch (JSONException e) {
                YMLogger.e("WrapperPlacementController", "Error Parsing Json for CTA", e);
            }
        }
    }
}
