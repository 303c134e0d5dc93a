/*
 * Receives the fetched text and exception field of a finished DownloadTask.
 */
package com.lanvalor.sdk;

interface DownloadCallback {
    public abstract void onResult(String jsonString, Exception e);
}
