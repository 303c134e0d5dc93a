/*
 * Process-wide singleton that requests rendered template text for a placement from
 * TemplateDataService. It hands the reply to the one listener waiting on that placement id.
 * requestTemplate registers the listener and either starts the service or, before init, queues the
 * data and width. init registers the broadcast receiver and flushes that queue. Replies arrive
 * through onTemplateReceived, which calls the listener once and frees the id for a new request.
 */
package com.lanvalor.sdk.model;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.lanvalor.sdk.DisplayInfo;
import com.lanvalor.sdk.PlacementData;
import com.lanvalor.sdk.TemplateDataService;
import com.lanvalor.sdk.TemplateReceiver;
import com.lanvalor.sdk.util.YMLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TemplateManager implements TemplateReceiver.TemplateListener {

    private static TemplateManager instance;

    /**
     * At most one listener per placement id. Its presence marks a request as outstanding.
     */
    private HashMap<String, TemplateListener> listenersByPlacementId;

    private HashMap<String, PlacementData> pendingPlacements;
    private HashMap<String, Integer> pendingWidths;

    private Context context;
    private TemplateReceiver receiver;

    private boolean initialized;

    private TemplateManager() {
        initialized = false;
        listenersByPlacementId = new HashMap<>();

        pendingPlacements = new HashMap<>();
        pendingWidths = new HashMap<>();
    }

    public static synchronized TemplateManager getInstance() {
        if (instance == null) {
            instance = new TemplateManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        registerTemplateReceiver();
        initialized = true;
        sendPending();
    }

    private void registerTemplateReceiver() {
        receiver = new TemplateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanvalor.sdk.action.TEMPLATE_DATA_RECEIVED");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);

        receiver.setListener(this);
        // This flush runs before init sets initialized. The context is already stored, so queued
        // requests go out here, and the second call in init finds the queues empty.
        sendPending();
    }


    private void sendPending() {
        if (listenersByPlacementId.isEmpty()) {
            return; ///No requests left
        }

        List<String> placementIds = new ArrayList<>();
        placementIds.addAll(listenersByPlacementId.keySet());

        for (String placementId : placementIds) {
            // Only ids that still have a listener and both queued values are sent. Everything
            // queued is then cleared.
            if (pendingPlacements.containsKey(placementId) && pendingWidths.containsKey(placementId)) {
                sendTemplateRequest(pendingPlacements.get(placementId), pendingWidths.get(placementId));
            }
        }

        pendingPlacements.clear();
        pendingWidths.clear();
    }

    public void requestTemplate(PlacementData placementData, int containerWidth, TemplateListener listener) {
        // A second request for an id already awaiting a reply is dropped, so the first listener
        // keeps the slot. A request with a null listener is also dropped.
        if (listenersByPlacementId.containsKey(placementData.getPlacementId()) || listener == null) {
            return;
        } else {
            listenersByPlacementId.put(placementData.getPlacementId(), listener);

            if (initialized) {
                sendTemplateRequest(placementData, containerWidth);
            } else {
                queuePlacement(placementData, containerWidth);
            }
        }
    }

    private void queuePlacement(PlacementData placementData, int containerWidth) {
        pendingPlacements.put(placementData.getPlacementId(), placementData);
        pendingWidths.put(placementData.getPlacementId(), containerWidth);
    }

    private void sendTemplateRequest(PlacementData placementData, int containerWidth) {
        YMLogger.i("TemplateManager", "8 - Sending Template Data Request");
        Intent requestTemplateIntent = new Intent(context, TemplateDataService.class);
        requestTemplateIntent.putExtra("com.lanvalor.sdk.extra.PLACEMENT_ID", placementData.getPlacementId());

        // The width arrives in pixels and is sent in density-independent units, truncated toward
        // zero: 1080 at density 2.0 gives 540.
        int containerWidthDIP = (int) (containerWidth / DisplayInfo.getInstance().getDensity());
        requestTemplateIntent.putExtra("com.lanvalor.sdk.extra.CONTAINER_WIDTH_DIP", containerWidthDIP);
        requestTemplateIntent.putExtra("com.lanvalor.sdk.extra.CREATIVE_FORMAT_ID", placementData.getCreativeFormatId());
        requestTemplateIntent.putExtra("com.lanvalor.sdk.extra.CREATIVE_COUNT", placementData.getAdCount());
        requestTemplateIntent.putExtra("com.lanvalor.sdk.extra.LAYOUT_URL", placementData.getLayoutDataUrl());
        requestTemplateIntent.putExtra("com.lanvalor.sdk.extra.AB_TEST_ID", placementData.getAbTestId());
        context.startService(requestTemplateIntent);
    }

    @Override
    public void onTemplateReceived(String placementId, String templateData) {
        // Replies for ids with no waiting listener are ignored.
        if (listenersByPlacementId.containsKey(placementId)) {
            YMLogger.i("TemplateManager", "10 - Sending Valid Template Data to YMView");
            listenersByPlacementId.get(placementId).onTemplateData(templateData);
            // The id is freed after delivery, so a later requestTemplate for it sends a new
            // request.
            listenersByPlacementId.remove(placementId);
        }
    }

    public interface TemplateListener {
        public void onTemplateData(String templateData);
    }

}
