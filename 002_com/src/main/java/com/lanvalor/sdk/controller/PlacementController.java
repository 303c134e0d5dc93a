/*
 * Drives one placement view from id and width through to a rendered template. The id and a
 * positive container width can arrive in either order. Placement data is requested from
 * PlacementDataManager once both are set. The template is requested from TemplateManager once data
 * has arrived and the container is ready, whichever of those two comes last. The template text is
 * then handed to the view together with the stored placement data.
 */
package com.lanvalor.sdk.controller;

import com.lanvalor.sdk.PlacementData;
import com.lanvalor.sdk.YMPlacementView;
import com.lanvalor.sdk.model.PlacementContainer;
import com.lanvalor.sdk.model.PlacementDataManager;
import com.lanvalor.sdk.model.TemplateManager;
import com.lanvalor.sdk.util.YMLogger;

public class PlacementController implements PlacementDataManager.PlacementListener, TemplateManager.TemplateListener {

    private YMPlacementView view;
    private PlacementContainer placementModel;

    private String placementId;

    /**
     * containerReady and dataReceived together gate requestTemplate. requestSent stops later width
     * updates from sending the placement request again.
     */
    private boolean containerReady;
    private boolean requestSent;
    private boolean dataReceived;

    public PlacementController(YMPlacementView view) {
        this.view = view;

        placementModel = new PlacementContainer();

        dataReceived = false;
        requestSent = false;
        containerReady = false;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
        // Runs on every id change without checking requestSent, so a new id sends a new request
        // whenever a width is already stored.
        requestPlacementData();
    }

    private void requestPlacementData() {
        //Only requests placement data if both placement Id and width have been set.
        if (placementId != null && !placementId.isEmpty() &&
                placementModel.getContainerWidth() > 0) {

            PlacementDataManager.getInstance().requestPlacement(placementId, this, placementModel.getContainerWidth());
            requestSent = true;
        }
    }

    private void handlePlacementData(PlacementData placementData) {
        // Null data, or data flagged with an error, is reported to the view and leaves
        // dataReceived false, so no template request follows.
        if (placementData != null && !placementData.hasError()) {
            YMLogger.i("YMPlacementController", "6 - Placement Data Received");
            placementModel.setPlacementData(placementData);
            dataReceived = true;

            // If the container is not ready yet, onContainerReady issues the template request
            // later instead.
            if (containerReady) {
                requestTemplate();
            }
        } else {
            YMLogger.e("YMPlacementController", "Invalid PlacementData returned");
            view.onYMViewError("Unable to retrieve placement data");
        }
    }

    //Stores a positive container width and requests placement data if not yet sent
    public void setContainerWidth(int containerWidth) {
        // Zero or negative widths are ignored here and do not mark the container ready.
        if(containerWidth > 0) {
            placementModel.setContainerWidth(containerWidth);
            // Marking the container ready before requesting data matters when the manager already
            // holds data for this id. That data is delivered during the request, and
            // handlePlacementData then sees containerReady and requests the template with this
            // width.
            if (!containerReady) {
                onContainerReady();
            }

            if (!requestSent) {
                requestPlacementData();
            }
        }
    }

    //Marks the container as ready and requests the template once data has arrived
    public void onContainerReady() {
        containerReady = true;

        // A repeated call after data arrived requests the template again. TemplateManager ignores
        // the call while the first request for this placement id is still awaiting its reply.
        if (dataReceived) {
            requestTemplate();
        }
    }

    private void requestTemplate() {
        YMLogger.i("YMPlacementController", "7 - Beginning Template Request");
        TemplateManager.getInstance().requestTemplate(placementModel.getPlacementData(), placementModel.getContainerWidth(), this);
    }

    @Override
    public void onPlacementData(PlacementData placementData) {
        handlePlacementData(placementData);
    }

    @Override
    public void onTemplateData(String templateData) {
        view.handleTemplateData(templateData, placementModel.getPlacementData());
    }
}
