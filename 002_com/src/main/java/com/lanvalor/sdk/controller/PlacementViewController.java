/*
 * Collects placement ids and a view width, asks PlacementDataManager once for their data, and
 * listens for the header and footer pair it delivers. The request is sent by whichever setter
 * completes both preconditions, a positive width and a non-empty id list, and the requested flag
 * limits it to one request. When the pair arrives, a WrapperViewBuilder places the wrapper in the
 * stored container and attaches the list or scroll view that matches viewType.
 */
package com.lanvalor.sdk.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import com.lanvalor.sdk.PlacementData;
import com.lanvalor.sdk.YMWrapperView;
import com.lanvalor.sdk.model.PlacementDataManager;
import com.lanvalor.sdk.view.WrapperViewBuilder;
import com.lanvalor.sdk.view.YMConfigurationView;

import java.util.ArrayList;
import java.util.List;

public class PlacementViewController implements PlacementDataManager.PlacementPairListener {

    private List<String> placementIds;
    private int viewWidth;
    private ViewGroup container;
    private View listOrScrollView;
    private YMWrapperView.ScrollMode viewType = YMWrapperView.ScrollMode.UNINITIALIZED;
    private YMConfigurationView infoView;
    /**
     * Set after the first request. Nothing in this class resets it, so later ids or widths send no
     * further request.
     */
    private boolean requested;

    public PlacementViewController(YMConfigurationView infoView) {
        this.infoView = infoView;
        this.viewWidth = 0;
        placementIds = new ArrayList<>();
        requested = false;
    }

    public void setPlacementIds(List<String> placementIds) {
        this.placementIds = placementIds;
        requestIfReady();
    }

    /**
     * Splits on commas and drops empty pieces, so "a,,b" adds a and b. Pieces are not trimmed, so
     * "a, b" adds " b".
     */
    public void addPlacementIds(String commaSeparatedIds) {
        if (commaSeparatedIds != null) {
            String[] placementIdArray = commaSeparatedIds.split(",");

            for (int i = 0; i < placementIdArray.length; i++) {
                if (placementIdArray[i] != null && !placementIdArray[i].isEmpty()) {
                    placementIds.add(placementIdArray[i]);
                }
            }

            requestIfReady();
        }
    }

    /**
     * Registers as a pair listener only when it sends the request. The manager drops pair
     * listeners after one delivery.
     */
    private void requestPlacementData() {
        if (!requested && !placementIds.isEmpty()) {
            PlacementDataManager.getInstance().requestPlacementData(placementIds, viewWidth);
            PlacementDataManager.getInstance().addPairListener(this);
            requested = true;
        }
    }

    public void onResume() {
    }

    public void setViewWidth(int viewWidth) {
        // Non-positive widths are ignored, and any earlier width is kept.
        if (viewWidth > 0) {
            this.viewWidth = viewWidth;
            requestIfReady();
        }
    }

    private void requestIfReady() {
        if (!requested && viewWidth > 0 && !placementIds.isEmpty()) {
            requestPlacementData();
        }
    }

    @Override
    public void onPlacementPair(PlacementData headerData, PlacementData footerData) {
        buildViews(headerData, footerData);
    }

    private void buildViews(PlacementData headerData, PlacementData footerData) {
        WrapperViewBuilder builder = new WrapperViewBuilder(infoView.getContext())
            .setHeaderFooter(headerData, footerData)
                .setWrapperLocation(container);

        // For any other mode, such as UNINITIALIZED, no scroller is set on the builder.
        switch (viewType) {
            case LIST_VIEW:
                builder.setScroller((ListView) listOrScrollView);
                break;
            case SCROLL_VIEW:
                builder.setScroller((ScrollView) listOrScrollView);
                break;
        }

        builder.build();
    }
}
