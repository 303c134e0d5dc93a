/*
 * Runs the SDK's setup on the IntentService worker thread, then tells the YMSdk singleton that
 * initialization has finished. initializeAll calls its steps in a fixed order: hashes, template
 * storage, display info, device info, template manager, asset manager, then placement data
 * manager. Each step hands the application context, or objects built from it, to a singleton.
 */
package com.lanvalor.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lanvalor.sdk.model.PlacementDataManager;
import com.lanvalor.sdk.model.TemplateManager;
import com.lanvalor.sdk.util.SystemClock;
import com.lanvalor.sdk.util.YMHash;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class InitializationService extends IntentService {

    public InitializationService() {
        super("InitializationService");
    }

    /*
    Initializes the SDK's components, then notifies YMSdk that initialization is done
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        initializeAll();
        // The callback runs only after every init step has returned, so YMSdk is notified once all
        // those singletons have had init called.
        YMSdk.getInstance().onSDKInitialized();
    }

    private void initializeAll() {
        initYmHash();
        initTemplateStore();
        initDisplayInfo();
        initDeviceInfoProvider();
        initCreativeModel();
        initBitmapCache();
        initPlacementDataManager();
    }

    private void initYmHash() {
        YMHash ymHash = new YMHash(getApplicationContext());
        ymHash.computeHashes();
    }

    private void initTemplateStore() {
        // Template storage is backed by a private SharedPreferences file together with a
        // SystemClock, both handed to TemplateStorage.
        SharedPreferences templateStorePreferences = getApplicationContext().getSharedPreferences("downloaded_template_data_store", Context.MODE_PRIVATE);
        SystemClock clock = new SystemClock();
        TemplateStorage.getInstance().init(templateStorePreferences, clock);
    }

    private void initDisplayInfo() {
        DisplayInfo.getInstance().init(getApplicationContext());
    }

    private void initDeviceInfoProvider() {
        DeviceInfoProvider.getInstance().init(getApplicationContext());
    }

    private void initCreativeModel() {
        TemplateManager.getInstance().init(getApplicationContext());
    }

    private void initBitmapCache() {
        com.lanvalor.sdk.model.AssetManager.getInstance().init(getApplicationContext());
    }

    private void initPlacementDataManager() {
        PlacementDataManager.getInstance().init(getApplicationContext());
    }
}
