/*
 * Passes the placement id and template data, carried as string extras of a received broadcast, to
 * one registered listener. Broadcasts that arrive before setListener is called, or after it is
 * given null, are dropped.
 */
package com.lanvalor.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives intents for downloaded placement templates
 */

public class TemplateReceiver extends BroadcastReceiver{

    public interface TemplateListener{
        void onTemplateReceived(String placementId, String templateData);
    }

    public void setListener(TemplateListener listener){
        this.listener = listener;
    }

    TemplateListener listener = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(listener != null){
            // An absent extra arrives as null and is passed on unchanged.
            String placementId = intent.getStringExtra("com.lanvalor.sdk.extra.PLACEMENT_ID");
            String templateData = intent.getStringExtra("com.lanvalor.sdk.extra.TEMPLATE_DATA");
            listener.onTemplateReceived(placementId, templateData);
        }
    }
}
