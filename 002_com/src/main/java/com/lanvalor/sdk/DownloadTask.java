/*
 * Fetches one URL through HttpHelper off the main thread, then hands the text to a
 * DownloadCallback from onPostExecute on the main thread.
 */
package com.lanvalor.sdk;

import android.os.AsyncTask;

import com.lanvalor.sdk.util.HttpHelper;

class DownloadTask extends AsyncTask<String, Void, String> {
    private boolean cacheEnabled = true;
    private Exception exception;
    private final DownloadCallback delegate;

    public DownloadTask(DownloadCallback delegate) {
        this.delegate = delegate;
        this.exception = null;
    }

    /**
     * Read in doInBackground, so it must be set before execute; it defaults to true.
     */
    public void setUseCache(boolean useCache) {
        this.cacheEnabled = useCache;
    }

    @Override
    protected String doInBackground(String... urls) {
        // Only the first URL is used; execute with no URL throws ArrayIndexOutOfBoundsException.
        return HttpHelper.fetchUrl(urls[0], cacheEnabled);
    }

    // Passes the result of the AsyncTask to the delegate.
    protected void notifyListener(String result) {
        // A null delegate drops the result.
        if (delegate != null) {
            delegate.onResult(result, exception);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        notifyListener(result);
    }
}
