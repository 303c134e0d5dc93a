package com.lanvalor.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvalor.sdk.util.YMLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives intents for changed system configuration values
 */
public class SystemReceiver extends BroadcastReceiver {
    /**
     * Static, so shared by every receiver instance. Listeners are added once and never removed.
     */
    private static List<ConfigChangeListener> listeners = new ArrayList<ConfigChangeListener>();
    
    //Allow other classes to subscribe to SystemReceiver
    public static synchronized void addListener(ConfigChangeListener l){
        // Duplicate registrations are ignored, so each listener is notified once per change.
        if(!listeners.contains(l)){
            listeners.add(l);
        }
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        YMLogger.i("SystemReceiver", "Configuration Changed Intent Received");
        // Broadcasts with any other action are only logged.
        if(intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)){
            notifyListeners();
        }
    }

    //Call each class subscribed with configuration change intent
    private void notifyListeners(){
        for(ConfigChangeListener l : listeners){
            l.onConfigurationChanged();
        }
    }
}
