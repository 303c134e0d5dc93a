package com.lanvalor.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.lanvalor.sdk.model.AssetManager;
import com.lanvalor.sdk.model.PlacementDataManager;
import com.lanvalor.sdk.model.TemplateManager;
import com.lanvalor.sdk.util.YMHash;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.ads.AdServer;

/**
 * Runs the SDK under Robolectric against the stand-in ad server: Robolectric's startService only
 * records the intent, so each started IntentService is run here, and the main looper is idled so
 * that local broadcasts, AsyncTask results and posted work are delivered.
 */
final class SdkRun {
    private SdkRun() {
    }

    /** Starts a stand-in ad server and points the SDK's ApiUrls at it. */
    static AdServer startServer() throws Exception {
        AdServer server = new AdServer();
        server.start();
        System.setProperty(AdServer.SERVER_PROPERTY, server.getBaseUrl());
        return server;
    }

    static void stopServer(AdServer server) {
        System.clearProperty(AdServer.SERVER_PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    /** The SDK keeps its state in statics; this gives each test a freshly loaded SDK. */
    static void resetSdk() throws Exception {
        for (Class<?> owner : new Class<?>[]{YMSdk.class, PlacementDataManager.class, TemplateManager.class,
                AssetManager.class, TemplateStorage.class, TemplateCache.class, DisplayInfo.class,
                DeviceInfoProvider.class}) {
            setStatic(owner, "instance", null);
        }
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        setStatic(SystemReceiver.class, "listeners", new ArrayList<ConfigChangeListener>());
        AdConfig.creativeTemplates = new HashMap<String, HashMap<Integer, String>>();
        AdConfig.maxVertScrollTrackCnt = 0;
        AdConfig.adsRate = 1.0;
        YMHash.deviceHash = null;
        YMHash.fontHash = null;
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs every service started so far, and those they start, on this thread; returns their names. */
    static List<String> runServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> ran = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            @SuppressWarnings({"unchecked", "rawtypes"})
            ServiceController<?> controller = Robolectric.buildService((Class) type, intent).create();
            Method onHandleIntent = type.getDeclaredMethod("onHandleIntent", Intent.class);
            onHandleIntent.setAccessible(true);
            onHandleIntent.invoke(controller.get(), intent);
            controller.destroy();
            ran.add(type.getSimpleName());
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ran;
    }

    /** Runs services and idles the main looper until the condition holds (true) or 10 s pass (false). */
    static boolean pumpUntil(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            runServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /** Ends the views' viewability threads, which run while their window is visible. */
    static void hide(List<YMPlacementView> views) {
        for (YMPlacementView view : views) {
            view.visible = false;
        }
    }
}
