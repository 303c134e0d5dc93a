package com.lanvalor.sdk;

/**
 * implemented by objects that need to keep track of the current device configuration
 */
public interface ConfigChangeListener {
    /**
     * Called by SystemReceiver for each configuration change broadcast. No data is passed, so
     * implementers must reread what they need.
     */
    void onConfigurationChanged();
}
