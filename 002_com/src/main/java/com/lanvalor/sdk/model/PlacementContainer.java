/*
 * Pairs a placement's data with the width of its container, with plain getters and setters that do
 * no checking; the width stays 0 until it is set.
 */
package com.lanvalor.sdk.model;

import com.lanvalor.sdk.PlacementData;

/**
 * Container Model
 */
public class PlacementContainer {


    private PlacementData placementData;
    private int containerWidth;

    public PlacementData getPlacementData() {
        return this.placementData;
    }

    public void setPlacementData(PlacementData placementData) {
        this.placementData = placementData;
    }

    public int getContainerWidth() {
        return this.containerWidth;
    }

    public void setContainerWidth(int containerWidth) {
        this.containerWidth = containerWidth;
    }
}
