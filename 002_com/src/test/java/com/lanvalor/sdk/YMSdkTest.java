/*
 * Robolectric tests of YMSdk.initialize and PlacementDataService, run against SdkTestBase's
 * server. They check which services initialize starts and in what order, and the hashes and device
 * data it leaves behind. They also check the configuration request and what AdConfig holds after
 * it, that only the application context is kept, and that no ad request goes out while a hash is
 * missing.
 */
package com.lanvalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.lanvalor.sdk.util.DeviceInfo;
import com.lanvalor.sdk.util.YMHash;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YMSdkTest extends SdkTestBase {

    @Test
    public void initializeReadsDeviceComputesHashesAndFetchesConfig() throws Exception {
        YMSdk.getInstance().initialize(RuntimeEnvironment.getApplication(), "app-7");

        // runServices returns the names of the services it ran, in order: initialization first,
        // then the configuration fetch.
        assertEquals(Arrays.asList("InitializationService", "GetConfigurationService"), runServices());
        // Both hashes must be exactly 40 lowercase hex digits.
        assertTrue(YMHash.deviceHash.matches("[0-9a-f]{40}"));
        assertTrue(YMHash.fontHash.matches("[0-9a-f]{40}"));
        DeviceInfo device = DeviceInfoProvider.getInstance().copyDeviceInfo();
        assertEquals(35, device.apiLevel);
        assertTrue(device.limitAdTracking);
        assertEquals(36, device.advertisingId.length());
        assertTrue(server.getRequests().contains("GET /sdk/data/2.3/android/app-7"));
        HashMap<Integer, String> templates = AdConfig.creativeTemplates.get("3_1");
        // Template URLs from the configuration are resolved against the server's base URL and
        // carry the app id as a query parameter.
        assertEquals(server.getBaseUrl() + "/templates/wide.xml?app=app-7", templates.get(600));
        assertEquals(5, AdConfig.maxVertScrollTrackCnt);
    }

    @Test
    public void initializeWithAnActivityKeepsOnlyTheApplicationContext() throws Exception {
        YMSdk.getInstance().initialize(Robolectric.buildActivity(Activity.class).create().get(), "app-7");
        assertSame(RuntimeEnvironment.getApplication(), YMSdk.getInstance().getAppContext());
    }

    @Test
    public void noPlacementRequestIsSentWithoutTheHashes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        YMSdk.getInstance().initialize(app, "app-7");
        runServices();
        // Clearing the font hash after initialization leaves the next placement request without
        // one of the hashes it needs.
        YMHash.fontHash = null;

        app.startService(new Intent(app, PlacementDataService.class)
                .putStringArrayListExtra("com.lanvalor.sdk.extra.PLACEMENT_IDS", new ArrayList<>(Arrays.asList("site1")))
                .putExtra("com.lanvalor.sdk.extra.CONTAINER_WIDTH_PX", 320));
        // The service still runs, but the server receives no ad request.
        assertEquals(Arrays.asList("PlacementDataService"), runServices());
        assertEquals(0, server.getAdRequests().size());
    }
}
