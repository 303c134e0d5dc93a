/*
 * Downloads an image from a URL on the IntentService worker thread, keeps the decoded bitmap in
 * the shared AssetManager cache, and reports the outcome as a local broadcast. onHandleIntent
 * reads the URL and type extras, and only type 1 with a non-null URL reaches
 * dispatchDownloadResult. That method calls loadAssetBitmap, then broadcasts success or failure
 * carrying the same URL. loadAssetBitmap skips the network when the cache already holds the URL;
 * otherwise openAssetStream makes a GET connection, and the stream is decoded, cached and closed.
 */
package com.lanvalor.sdk;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;

import com.lanvalor.sdk.model.AssetManager;
import com.lanvalor.sdk.util.HttpHelper;
import com.lanvalor.sdk.util.YMLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class AssetDownloadService extends IntentService {

    public AssetDownloadService() {
        super("AssetDownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String requestAssetUrl = intent.getStringExtra("com.lanvalor.sdk.extra.ASSET_URL");
        // -1 is the default when the extra is absent, so a missing type falls through the switch
        // and nothing is broadcast.
        int requestAssetType = intent.getIntExtra("com.lanvalor.sdk.extra.ASSET_TYPE", -1);

        if (requestAssetUrl != null) {
            switch (requestAssetType) {
                // Type 1 is the only handled value; any other type, or a null URL, ends the call
                // with no broadcast at all.
                case 1: {
                    dispatchDownloadResult(requestAssetUrl);
                }
            }
        }
    }

    private void dispatchDownloadResult(String requestAssetUrl) {
        boolean assetLoadSuccess = loadAssetBitmap(requestAssetUrl);

        if (assetLoadSuccess) {
            broadcastSuccess(requestAssetUrl);
        } else {
            broadcastFailure(requestAssetUrl);
        }
    }

    private boolean loadAssetBitmap(String requestAssetUrl) {
        boolean assetLoadSuccess = false;

        // check for existence of bitmap and return if it already exists
        if (AssetManager.getInstance().isCached(requestAssetUrl)) {
            // A cache hit counts as success without touching the network; the bitmap gets the same
            // setHasAlpha(true) as on the download path.
            Bitmap assetBmp = AssetManager.getInstance().getBitmap(requestAssetUrl);
            assetBmp.setHasAlpha(true);
            assetLoadSuccess = true;
        } else {
            InputStream assetInputStream = null;

            try {
                long networkTimeStart = System.currentTimeMillis();
                assetInputStream = openAssetStream(requestAssetUrl);

                // decodeStream returns null when the bytes cannot be decoded as an image; the
                // setHasAlpha call below then throws, and the catch turns that into a false
                // result.
                Bitmap assetBmp = BitmapFactory.decodeStream(assetInputStream);
                long networkTimeElapsed = (System.currentTimeMillis() - networkTimeStart);

                YMLogger.d("ymsdk", "**** Bitmap network time: " + networkTimeElapsed + " ms.");

                assetBmp.setHasAlpha(true);
                // Caching under the request URL is what lets a later request for the same URL take
                // the cache-hit branch.
                AssetManager.getInstance().cacheBitmap(requestAssetUrl, assetBmp);

                assetLoadSuccess = true;
            } catch (Exception e) {
                YMLogger.e("ymsdk", "Error downloading asset from: " + requestAssetUrl, e);
            } finally {
                try {
                    if (assetInputStream != null) assetInputStream.close();
                } catch (IOException error) {
                    // closing failures are ignored
                }
            }
        }

        return assetLoadSuccess;
    }


    private InputStream openAssetStream(String assetUrl) throws IOException{
        URL imageUrl = new URL(assetUrl);
        HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
        connection.setRequestProperty("User-Agent", HttpHelper.getUserAgent());
        // Reads time out after 10000 ms and connecting after 15000 ms; either timeout raises an
        // IOException that loadAssetBitmap catches.
        connection.setReadTimeout(10000);
        connection.setConnectTimeout(15000);
        connection.setRequestMethod("GET");
        connection.setDoInput(true);
        connection.connect();
        // Only the stream is returned, not the connection; the finally block in loadAssetBitmap
        // closes it.
        return connection.getInputStream();
    }

    private void broadcastFailure(String assetUrl) {
        // Receivers match on the action string and read the URL under the same extra key the
        // request intent used.
        Intent downloadFailureIntent = new Intent("com.lanvalor.sdk.action.ASSET_DOWNLOAD_FAILURE");
        downloadFailureIntent.putExtra("com.lanvalor.sdk.extra.ASSET_URL", assetUrl);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(downloadFailureIntent);
    }

    private void broadcastSuccess(String assetUrl) {
        Intent downloadSuccessIntent = new Intent("com.lanvalor.sdk.action.ASSET_DOWNLOAD_SUCCESS");
        downloadSuccessIntent.putExtra("com.lanvalor.sdk.extra.ASSET_URL", assetUrl);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(downloadSuccessIntent);
    }
}
