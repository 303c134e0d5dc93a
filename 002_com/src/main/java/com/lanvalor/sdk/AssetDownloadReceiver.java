/*
 * Turns asset-download broadcasts into calls on one registered DownloadListener, passing along the
 * asset URL carried in the intent extra. With no listener set, an intent only produces a warning
 * log.
 */
package com.lanvalor.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvalor.sdk.util.YMLogger;

public class AssetDownloadReceiver extends BroadcastReceiver {
    private DownloadListener listener = null;

    public interface DownloadListener {
        void onAssetDownloaded(String assetUrl);

        void onAssetFailed(String assetUrl);
    }

    public AssetDownloadReceiver() {

    }

    /**
     * Replaces any earlier listener; passing null stops delivery.
     */
    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // getStringExtra gives null when the extra is absent, so a listener can receive a null
        // URL.
        if (listener != null) {
            String intentAssetUrl = intent.getStringExtra("com.lanvalor.sdk.extra.ASSET_URL");

            // Only the success and failure actions reach the listener; any other action is only
            // logged.
            switch (intent.getAction()) {
                case "com.lanvalor.sdk.action.ASSET_DOWNLOAD_SUCCESS":
                    listener.onAssetDownloaded(intentAssetUrl);
                    YMLogger.w("AssetDownloadReceiver", "Received intent, but no valid listener is registered");
                    return;

                case "com.lanvalor.sdk.action.ASSET_DOWNLOAD_FAILURE":
                    listener.onAssetFailed(intentAssetUrl);
                    //fall through
                default:
                    YMLogger.w("AssetDownloadReceiver", "Received Intent with unrelated action - " + intent.getAction());
                    break;
            }
        }

        YMLogger.w("AssetDownloadReceiver", "Received intent, but no valid listener is registered");
    }


}
