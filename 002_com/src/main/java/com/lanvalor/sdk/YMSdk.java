/*
 * Holds the SDK's process-wide state in one lazily created singleton: app context, app ID, dry-run
 * flag and debug flag. Each initialize call stores its arguments, but only the first one registers
 * a configuration-change receiver and starts InitializationService. onSDKInitialized resets the
 * ads rate and starts GetConfigurationService when any network is connected. onConfigDataUpdated
 * logs whether the kill-switch rate is off, reads DEBUG from the host app's BuildConfig by
 * reflection and reads ANDROID_ID. In debug mode it also expires stored templates. Any method that
 * uses appContext needs initialize to have run first, since appContext is null until then.
 */
package com.lanvalor.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.lanvalor.sdk.util.YMLogger;

import java.lang.reflect.Field;

/**
 * This class must be initialized before any other YM SDK methods are called.
 *
 */
public class YMSdk {

    /**
     * Log tag shared by other classes, such as AppStoreClickHandler.
     */
    public static final String TAG = "ymsdk";

    public static String getVersion() {
        return "2.3.1 (27)";
    }

    // Synchronized objects
    private static final Object lock = new Object();


    /**
     * Created on the first getInstance call and never cleared afterwards.
     */
    private static YMSdk instance;

    private Context appContext;
    /**
     * Set by startInitialization, so later initialize calls do not register a second receiver or
     * restart the service.
     */
    private boolean initialized = false;
    private SystemReceiver configReceiver;
    private String appId;
    private String androidId = "";
    boolean debugMode = false;
    private Boolean dryRun = false;


    /**
     * Does nothing when the condition holds. Otherwise it logs, prints a stack trace and throws an
     * unchecked AssertionFailureException.
     */
    static void assertCondition(String explanation, boolean condition) {
        if (!condition) {
            YMLogger.e(TAG, "Assertion failure: " + explanation);
            AssertionFailureException exception = new AssertionFailureException(explanation);
            exception.printStackTrace();
            throw exception;
        }
    }

    private static class AssertionFailureException extends RuntimeException {

        AssertionFailureException(String explanation) {
            super(explanation);
        }
    }

    private YMSdk() {
        // Do nothing
    }

    /**
     * Always returns the same non-null instance, creating it on the first call.
     */
    public static synchronized YMSdk getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new YMSdk();
            }

            return instance;
        }
    }

    public String getAppId() {
        return this.appId;
    }

    /**
     * This method initializes the YM Sdk.
     * <p>
     * It MUST be called prior to making any other SDK calls.
     *
     * @param appContext Application context for the Android app.
     *                   Can be Application context or Activity context.
     * @param appId      A YM provided ID for your app.
     * @param dryRun     Dry-run flag, returned by getDryRun().
     */
    public void initialize(Context appContext, String appId, boolean dryRun) {
        // Only the application context is kept, so an Activity passed in is not held by the
        // singleton.
        this.appContext = appContext.getApplicationContext();
        this.dryRun = dryRun;
        this.appId = appId;

        // Repeat calls still overwrite the context, dry-run flag and app ID above.
        if (!initialized) {
            startInitialization();
        }
    }

    public void initialize(Context appContext, String appId) {
        this.initialize(appContext, appId, false);
    }

    public void onSDKInitialized() {
        // Resets the rate to 1.0 before fresh configuration is fetched. onConfigDataUpdated warns
        // when it holds any other value.
        AdConfig.adsRate = 1.0;
        ConnectivityManager connectivityManager =
                (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
            if (networkInfos != null) {
                for (int i = 0; i < networkInfos.length; i++) {
                    // The service starts for the first connected network found, then the method
                    // returns, so it starts at most once per call. With no connected network,
                    // nothing is fetched.
                    if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                        // There is a connection right now. So get data.
                        Intent intent = new Intent(appContext, GetConfigurationService.class);
                        intent.putExtra("config_url_endpoint", ApiUrls.getStaticDataUrl());
                        intent.putExtra("app_id", appId);
                        appContext.startService(intent);

                        return;
                    }
                }
            }
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void onConfigDataUpdated() {
        YMLogger.d("", "adsrate = " + AdConfig.adsRate);
        // This is an exact comparison, and its only effect is the warning log.
        if (AdConfig.adsRate != 1.0) {
            YMLogger.w("", "YM SDK is disabled by kill-switch");
        }

        // A missing BuildConfig class or field is swallowed, and debugMode keeps its previous
        // value.
        try {
            debugMode = (Boolean) getBuildConfigField(appContext, "DEBUG");

        } catch (Exception e) {
            ;
        }

        this.androidId = android.provider.Settings.Secure.getString(appContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        YMLogger.i(TAG, "mAndroidId = " + this.androidId);

        if (debugMode) {
            YMLogger.i(TAG, "***** YM SDK running in DEBUG mode. *****");
            expireStoredTemplates();
        } else {
            YMLogger.i(TAG, "***** YM SDK running in RELEASE mode. *****");
        }

        try {
            YMLogger.i(TAG, "SDK Version Name: 2.3.1, Code: 27");
        } catch (Exception e) {
        }
    }

    /**
     * Gives the stored templates an expiration time of 0. It is called only from debug mode.
     */
    private void expireStoredTemplates() {
        TemplateStorage.getInstance().setExpirationTime(0);
    }

    private void startInitialization() {
        // Register a receiver to be notified about config changes, like orientation change, locale
        // change, etc.
        registerConfigReceiver();

        // The receiver is registered before the service starts, and initialized turns true only
        // after both steps.
        Intent intent = new Intent(appContext, InitializationService.class);
        appContext.startService(intent);

        initialized = true;
    }

    private void registerConfigReceiver() {
        configReceiver = new SystemReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        appContext.registerReceiver(configReceiver, intentFilter);
    }

    public Context getAppContext() {
        return appContext;
    }

    public Boolean getDryRun() {
        return dryRun;
    }

    boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Looks up the class named after the context's package plus ".BuildConfig" and reads a public
     * static field, so get(null) needs no instance. It throws if that class or field does not
     * exist.
     */
    private static Object getBuildConfigField(Context context, String field) throws Exception {
        Class<?> buildConfigClass = Class.forName(context.getPackageName() + ".BuildConfig");
        Field buildConfigField = buildConfigClass.getField(field);
        return buildConfigField.get(null);
    }
}
