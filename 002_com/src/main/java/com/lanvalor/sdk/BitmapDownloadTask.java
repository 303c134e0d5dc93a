/*
 * Loads one bitmap per execution. It takes the bitmap from the shared AssetManager cache when the
 * URL is cached; otherwise it fetches the bitmap over HTTP, decodes it and caches it under the
 * same URL. The work runs in doInBackground through loadBitmap. AsyncTask then passes the bitmap
 * to onPostExecute, which forwards it to the delegate via deliverResult. A failed download or
 * decode is logged and yields null instead of an exception.
 */
package com.lanvalor.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.lanvalor.sdk.model.AssetManager;
import com.lanvalor.sdk.util.YMLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This class performs an asynchronous bitmap load from the cache or the network and asserts the has-alpha property
 * on the result once the image has finished loading.
 *
 * The result is delivered via a callback at the end of the async task execution.
 */
class BitmapDownloadTask extends AsyncTask<String, Void, Bitmap> {
    /**
     * Receiver of the result; when null, the result is dropped.
     */
    private final BitmapCallback delegate;

    public BitmapDownloadTask(BitmapCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        return loadBitmap(params);
    }

    /**
     * Load image from the cache or download it from url
     */
    protected Bitmap loadBitmap(String... params) {
        // Only the first parameter is used as the URL; any further ones are ignored.
        String url = params[0];
        Bitmap result = null;

        InputStream inputStream = null;

        if (AssetManager.getInstance().isCached(url)) {
            result = AssetManager.getInstance().getBitmap(url);
            result.setHasAlpha(true);
        } else {
            try {
                long requestTime = System.currentTimeMillis();
                inputStream = openStream(url);
                // decodeStream returns null for data it can't decode; setHasAlpha then throws, the
                // catch logs it, and null is returned without caching.
                result = BitmapFactory.decodeStream(inputStream);
                // The measured time covers connecting, reading and decoding together.
                long responseTime = System.currentTimeMillis() - requestTime;
                YMLogger.d("ymsdk", "**** Bitmap network time: " + responseTime + " ms.");
                result.setHasAlpha(true);
                AssetManager.getInstance().cacheBitmap(url, result);
            } catch (Exception e) {
                YMLogger.e("ymsdk", "" + e + ": " + url);
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                        inputStream = null;
                    }
                } catch (IOException ignored) {
                }
            }
        }

        return result;
    }

    private InputStream openStream(String image) throws IOException {

        URL url = new URL(image);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        // Timeouts are in milliseconds: 15 s to connect, 10 s between reads.
        connection.setReadTimeout(10000);
        connection.setConnectTimeout(15000);
        connection.setRequestMethod("GET");
        connection.setDoInput(true);
        connection.connect();

        return connection.getInputStream();
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        deliverResult(result);
    }

    /**
     * Called from onPostExecute on the UI thread, so the delegate may touch views.
     */
    protected void deliverResult(Bitmap result) {
        if (delegate != null) {
            delegate.onBitmapLoaded(result);
        }
    }
}
