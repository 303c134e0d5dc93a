/*
 * Opens the store page for an app ID and, for Android IDs, sends a background request to a
 * tracking URL. An ID that parses as an int is taken as an iOS app, so nothing is opened or
 * tracked. Any other ID opens the Google Play app through a market: link. If starting that
 * activity throws, the Play web page opens instead. The tracking request goes through DownloadTask
 * with caching on, and its callback only logs the response or the error.
 */
package com.lanvalor.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanvalor.sdk.util.YMLogger;

public class AppStoreClickHandler implements ClickAction {

    private String trackerUrl;
    private String appStoreId;

    public AppStoreClickHandler(String url, String id) {
        trackerUrl = url;
        appStoreId = id;
    }

    @Override
    public void execute(Context context) {
        boolean shouldTrack = true;

        // Android App ID is a string, iOS app ID is an integer.
        boolean isIosApp = true;
        // "123456789" parses and counts as iOS, while "com.example.app" throws and counts as
        // Android. A numeric ID outside int range, or a null ID, also throws and takes the Android
        // path.
        try {
            Integer.parseInt(appStoreId);
        } catch (NumberFormatException e) {
            isIosApp = false;
        }

        if (isIosApp) {
            shouldTrack = false;
            // ios app
            YMLogger.i(YMSdk.TAG, "iOS App detected - ignoring tap.");
        } else {
            // If no activity handles the market: scheme, startActivity throws and the catch opens
            // the web URL.
            try {
                // Try to open Google Play app.
                Intent intent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + appStoreId));
                // NEW_TASK is needed because the context may not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                // Google Play app is not installed, use the website.
                Intent intent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + appStoreId));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }

        // Only the Android path leaves shouldTrack true.
        if (shouldTrack) {
            // track install
            DownloadTask dt = new DownloadTask(new DownloadCallback() {
                @Override
                public void onResult(String result, Exception ex) {

                    YMLogger.d(YMSdk.TAG, "Called track url in the background: " + trackerUrl);
                    if (ex != null) {
                        YMLogger.e(YMSdk.TAG, "Track app install error: " + ex.toString());
                    } else {
                        YMLogger.d(YMSdk.TAG, "Response: " + result);
                    }
                }
            });
            dt.setUseCache(true);
            dt.execute(trackerUrl);
        }
    }
}
