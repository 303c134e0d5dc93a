package com.lanvalor.sdk;

import android.app.IntentService;
import android.content.Intent;

import com.lanvalor.sdk.util.YMLogger;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class GetConfigurationService extends IntentService {

    public GetConfigurationService() {
        super("GetConfigurationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String configUrl = intent.getStringExtra("config_url_endpoint");
        String appId = intent.getStringExtra("app_id");
        // Both extras are required, and if either is missing the service only logs and fetches
        // nothing.
        if (configUrl == null || appId == null) {
            YMLogger.e("GetConfigurationService", "Invalid URL or App ID sent to service");
        } else {
            // This is plain concatenation, so the endpoint must end where the app ID belongs:
            // endpoint "config/" with ID "42" gives "config/42".
            String completeUrl = configUrl + appId;
            String jsonConfiguration = fetchConfiguration(completeUrl);
            // A null fetch leaves the current config untouched and YMSdk is not notified.
            if (jsonConfiguration != null) {
                AdConfig.loadConfig(jsonConfiguration);
                //At this point, the service is done loading the config data.
                YMSdk.getInstance().onConfigDataUpdated();
            } else {
                YMLogger.e("GetConfigurationService", "No valid response received from config server");
            }
        }
    }

    private String fetchConfiguration(String configUrl) {
        String configuration = com.lanvalor.sdk.util.HttpHelper.fetchUrl(configUrl);
        // "invalid_resp" is HttpHelper's marker for a failed fetch.
        return configuration.equals("invalid_resp") ? null : configuration;
    }
}
