/*
 * Process-wide singleton that requests placement data from PlacementDataService and routes the
 * local broadcasts that come back. Single placements are tracked per id. requestPlacement
 * registers a listener and remembers the width, then either hands over data that arrived earlier
 * without a listener or starts a request. Requests made before init are not sent, but init resends
 * one for each id that has a stored width. Header and footer pairs go to pair listeners instead,
 * and each pair listener is notified once per delivered pair and then dropped.
 */
package com.lanvalor.sdk.model;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.lanvalor.sdk.PlacementData;
import com.lanvalor.sdk.PlacementDataService;
import com.lanvalor.sdk.WrapperReceiver;
import com.lanvalor.sdk.util.YMLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PlacementDataManager implements WrapperReceiver.WrapperListener {

    private static PlacementDataManager instance;

    private List<PlacementPairListener> pairListeners = new ArrayList<>();
    /**
     * Listeners waiting on each placement id. A list is emptied after one delivery, but its key
     * stays in the map.
     */
    private HashMap<String, List<PlacementListener>> listenersByPlacementId;
    /**
     * Data that arrived for an id with no listener key, held until requestPlacement asks for it.
     */
    private HashMap<String, PlacementData> pendingData;
    /**
     * Last width requested for each id, used only when init resends requests.
     */
    private HashMap<String, Integer> widthByPlacementId;

    private Context context;
    private WrapperReceiver receiver;

    private boolean initialized;

    private PlacementDataManager() {
        initialized = false;
        listenersByPlacementId = new HashMap<>();
        pendingData = new HashMap<>();
        widthByPlacementId = new HashMap<>();
    }

    public static synchronized PlacementDataManager getInstance() {
        if (instance == null) {
            instance = new PlacementDataManager();
        }
        return instance;
    }

    public void init(Context appContext) {
        this.context = appContext;
        registerDataReceiver();
        initialized = true;
        // Requests made before this point were skipped by requestPlacementData, so they are resent
        // now.
        requestPendingPlacements();
    }

    private void registerDataReceiver() {
        receiver = new WrapperReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lanvalor.sdk.action.PLACEMENT_DATA_RECEIVED");
        intentFilter.addAction("com.lanvalor.sdk.action.WRAPPER_DATA_RECEIVED");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    private void requestPendingPlacements() {
        if (listenersByPlacementId.isEmpty()) {
            return; ///No requests left
        }

        List<String> existingPlacementIds = new ArrayList<>();
        existingPlacementIds.addAll(listenersByPlacementId.keySet());

        for (String existingPlacementId : existingPlacementIds) {
            // Each id is sent in its own request with its own width, because one request carries
            // only one width.
            if (widthByPlacementId.containsKey(existingPlacementId)) {
                List<String> separatePlacementRequestIdList = new ArrayList<>();
                separatePlacementRequestIdList.add(existingPlacementId);
                requestPlacementData(separatePlacementRequestIdList, widthByPlacementId.get(existingPlacementId));
            }
        }
    }

    public void requestPlacementData(List<String> placementIds, int placementWidth) {
        // Before init the request is skipped. Only requests made through requestPlacement are
        // recovered later by init.
        if (initialized) {
            YMLogger.i("PlacementDataManager", "2 - Requesting Placement Data");

            ///Starts the placement data service
            Intent requestIntent = new Intent(context, PlacementDataService.class);
            // Copied into an ArrayList because putStringArrayListExtra takes that type.
            requestIntent.putStringArrayListExtra("com.lanvalor.sdk.extra.PLACEMENT_IDS", new ArrayList<>(placementIds));
            requestIntent.putExtra("com.lanvalor.sdk.extra.CONTAINER_WIDTH_PX", placementWidth);

            context.startService(requestIntent);
        }
    }

    public void requestPlacement(String placementId, PlacementListener listener, int placementWidth) {
        //First register the listener for this placement
        addListener(placementId, listener);
        // Stored before any request, so init can resend this request if the manager is not
        // initialized yet.
        widthByPlacementId.put(placementId, placementWidth);
        //Next, check if we already have this placement data from another request
        if(pendingData.containsKey(placementId)) {
            //Immediately return it and delete it
            onPlacementDataReceived(pendingData.get(placementId));
            pendingData.remove(placementId);
        } else {
            //If not, request it.
            List<String> placementIds = new ArrayList<>();
            placementIds.add(placementId);
            requestPlacementData(placementIds, placementWidth);
        }
    }

    public void addPairListener(PlacementPairListener listener) {
        // A duplicate registration is ignored, so a listener gets one callback per pair.
        if (pairListeners.contains(listener)) {
            return; ///Listener is waiting already
        }

        pairListeners.add(listener);
    }

    private void addListener(String placementId, PlacementListener listener) {
        if (listener != null) {
            List<PlacementListener> listeners;
            if (listenersByPlacementId.containsKey(placementId)) {
                listeners = listenersByPlacementId.get(placementId);

                if (listeners == null) {
                    listeners = new ArrayList<>();
                }
            } else {
                listeners = new ArrayList<>();
            }

            listeners.add(listener);
            listenersByPlacementId.put(placementId, listeners);
        }
    }


    @Override
    public synchronized void onWrapperDataReceived(PlacementData headerData, PlacementData footerData) {

        // An incomplete pair is dropped, and the pair listeners stay waiting.
        if (headerData == null || footerData == null) {
            return;
        } else {
            for (Iterator<PlacementPairListener> iterator = pairListeners.iterator(); iterator.hasNext(); ) {
                PlacementPairListener listener = iterator.next();
                listener.onPlacementPair(headerData, footerData);
                // Each listener is removed after its callback, so it must register again to
                // receive another pair.
                iterator.remove();
            }
        }
    }

    @Override
    public synchronized void onPlacementDataReceived(PlacementData placementData) {

        if (placementData != null) {

            String placementId = placementData.getPlacementId();

            if (placementId != null) {

                // With no key for the id, the data is stored in pendingData. A key with an emptied
                // list consumes the data with no callback.
                if (listenersByPlacementId.containsKey(placementId)) {

                    List<PlacementListener> listeners = listenersByPlacementId.get(placementId);

                    if (listeners != null) {
                        YMLogger.i("PlacementDataManager", "5 - Dispatching Placement Data back to YMView");
                        for (Iterator<PlacementListener> iterator = listeners.iterator(); iterator.hasNext(); ) {
                            PlacementListener listener = iterator.next();
                            if (listener != null) {
                                listener.onPlacementData(placementData);
                            }
                            // Removing through the iterator empties the list during dispatch, so
                            // each listener hears once per registration.
                            iterator.remove();
                        }
                    }
                } else {
                    pendingData.put(placementId, placementData);
                }
            }
        }
    }

    public interface PlacementListener {
        void onPlacementData(PlacementData placementData);
    }

    public interface PlacementPairListener {
        void onPlacementPair(PlacementData headerData, PlacementData footerData);
    }
}
