/*
 * Process-wide singleton that downloads images through AssetDownloadService and passes each result
 * to every listener waiting on that URL. init stores the context and registers a local broadcast
 * receiver for the success and failure actions. It must run before requestAsset starts a service
 * with that context. Concurrent requests for one URL share a single download, and that URL's
 * listener list is removed after one success or failure callback. Bitmaps are kept in an in-memory
 * map that cacheBitmap fills and isCached and getBitmap read.
 */
package com.lanvalor.sdk.model;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;

import com.lanvalor.sdk.AssetDownloadReceiver;
import com.lanvalor.sdk.AssetDownloadService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AssetManager implements AssetDownloadReceiver.DownloadListener {

    private static AssetManager instance;

    private AssetDownloadReceiver receiver;
    /**
     * Holds an entry only while a download is in flight. That key is what stops a second service
     * start for the same URL.
     */
    private HashMap<String, List<AssetListener>> listenersByUrl;
    private HashMap<String, Bitmap> bitmapsByUrl;
    private Context context;

    private AssetManager() {
        listenersByUrl = new HashMap<>();
        bitmapsByUrl = new HashMap<>();
    }

    public static synchronized AssetManager getInstance() {
        if (instance == null) {
            instance = new AssetManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        registerDownloadReceiver();
    }

    private void registerDownloadReceiver() {
        receiver = new AssetDownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanvalor.sdk.action.ASSET_DOWNLOAD_SUCCESS");
        filter.addAction("com.lanvalor.sdk.action.ASSET_DOWNLOAD_FAILURE");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);

        receiver.setListener(this);
    }

    public void requestAsset(String assetUrl, AssetListener listener) {
        // A URL that is already pending just gains another listener, and no new service is
        // started.
        if (listenersByUrl.containsKey(assetUrl)) {
            List<AssetListener> listeners = listenersByUrl.get(assetUrl);
            listeners.add(listener);
        } else {
            List<AssetListener> listeners = new ArrayList<>();
            listeners.add(listener);
            listenersByUrl.put(assetUrl, listeners);

            Intent downloadAssetIntent = new Intent(context, AssetDownloadService.class);
            downloadAssetIntent.putExtra("com.lanvalor.sdk.extra.ASSET_URL", assetUrl);
            // The asset type extra is 1 for every request made here.
            downloadAssetIntent.putExtra("com.lanvalor.sdk.extra.ASSET_TYPE", 1);
            context.startService(downloadAssetIntent);
        }
    }

    public boolean isCached(String assetUrl) {
        return bitmapsByUrl.containsKey(assetUrl);
    }

    public Bitmap getBitmap(String assetUrl) {
        return bitmapsByUrl.get(assetUrl);
    }

    public void cacheBitmap(String assetUrl, Bitmap asset) {
        // Null URLs and null bitmaps are skipped, so isCached never reports a null entry.
        if (assetUrl != null && asset != null) {
            bitmapsByUrl.put(assetUrl, asset);
        }
    }

    @Override
    public void onAssetDownloaded(String assetUrl) {
        // Broadcasts for URLs with no pending listeners are ignored.
        if (listenersByUrl.containsKey(assetUrl)) {
            List<AssetListener> listeners = listenersByUrl.get(assetUrl);
            for (AssetListener listener : listeners) {
                if (listener != null) {
                    listener.onAssetLoaded(assetUrl);
                }
            }

            // Removing the entry lets a later request for the same URL start a new download.
            listenersByUrl.remove(assetUrl);
        }
    }

    @Override
    public void onAssetFailed(String assetUrl) {
        if (listenersByUrl.containsKey(assetUrl)) {
            List<AssetListener> listeners = listenersByUrl.get(assetUrl);
            for (AssetListener listener : listeners) {
                if (listener != null) {
                    listener.onAssetFailed(assetUrl);
                }
            }

            listenersByUrl.remove(assetUrl);
        }
    }

    public interface AssetListener {
        public void onAssetLoaded(String assetUrl);

        public void onAssetFailed(String assetUrl);
    }

}
