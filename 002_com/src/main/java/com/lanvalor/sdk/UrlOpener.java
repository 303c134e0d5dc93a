package com.lanvalor.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The purpose of this is to open a link to a browser on click
 */
public class UrlOpener implements ClickAction{

    String trackerUrl;

    public UrlOpener(String trackerUrl){
        this.trackerUrl = trackerUrl;
    }

    /**
     * Opens trackerUrl with whichever app handles ACTION_VIEW for it, commonly a browser.
     */
    @Override
    public void execute(Context clickContext) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(trackerUrl));
        clickContext.startActivity(browserIntent);
    }
}
