/*
 * startServer nulls the SDK's singletons and static config by reflection, starts an AdServer and
 * publishes its URL through a system property. show builds HostActivity, runs the services its
 * onCreate started, then resumes it and reports every placement visible. pumpUntil alternates
 * between running queued IntentServices and idling the main looper. That carries work from a
 * service to a broadcast and on to further services without real service threads. The remaining
 * helpers read events, request counts and the text or images of bound views.
 */
package com.lanvalor.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvalor.sdk.model.AssetManager;
import com.lanvalor.sdk.model.PlacementDataManager;
import com.lanvalor.sdk.model.TemplateManager;
import com.lanvalor.sdk.util.YMHash;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import stubs.ads.AdServer;

/**
 * Each test gets a freshly loaded SDK (it keeps its state in statics), a stand-in ad server that
 * the SDK's ApiUrls point at and, through show, a host screen. Robolectric's startService only
 * records the intent, so runServices runs each started IntentService, and the main looper is idled
 * so that local broadcasts, AsyncTask results and posted work are delivered.
 */
abstract class SdkTestBase {
    /** The colours of the stand-in's sprite frames, top to bottom. */
    static final List<Integer> FRAME_COLOURS = Arrays.asList(0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF0000FF, 0xFFFF00FF);

    AdServer server;
    HostActivity host;

    @Before
    public void startServer() throws Exception {
        // Each listed class must declare a static field named instance, or this throws
        // NoSuchFieldException. Setting it to null drops state left by an earlier test.
        for (Class<?> owner : new Class<?>[]{YMSdk.class, PlacementDataManager.class, TemplateManager.class,
                AssetManager.class, TemplateStorage.class, TemplateCache.class, DisplayInfo.class,
                DeviceInfoProvider.class}) {
            setStatic(owner, "instance", null);
        }
        // The LocalBroadcastManager singleton is reset too, since it would otherwise keep
        // receivers registered by an earlier test.
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        setStatic(SystemReceiver.class, "listeners", new ArrayList<ConfigChangeListener>());
        // The config statics get fixed starting values, so tests that read or edit
        // creativeTemplates see only what the current test's services put there.
        AdConfig.creativeTemplates = new HashMap<String, HashMap<Integer, String>>();
        AdConfig.maxVertScrollTrackCnt = 0;
        AdConfig.adsRate = 1.0;
        YMHash.deviceHash = null;
        YMHash.fontHash = null;

        server = new AdServer();
        server.start();
        // The URL is published only after start, and stopServer clears it after each test.
        System.setProperty(AdServer.SERVER_PROPERTY, server.getBaseUrl());
    }

    @After
    public void stopServer() {
        if (host != null) {
            // Ends the views' viewability threads, which run while their window is visible.
            for (YMPlacementView placement : host.placements) {
                // Setting visible to false is what ends those threads, and it happens before the
                // server stops.
                placement.visible = false;
            }
        }
        System.clearProperty(AdServer.SERVER_PROPERTY);
        if (server != null) {
            server.stop();
        }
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
        // Drains the queue one intent at a time. Services started by a running service join the
        // same queue and are run by later rounds of this loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            @SuppressWarnings({"unchecked", "rawtypes"})
            ServiceController<?> controller = Robolectric.buildService((Class) type, intent).create();
            // onHandleIntent is called directly, by reflection, on the created service.
            // getDeclaredMethod needs it to be declared in the service class itself, not
            // inherited.
            Method onHandleIntent = type.getDeclaredMethod("onHandleIntent", Intent.class);
            onHandleIntent.setAccessible(true);
            onHandleIntent.invoke(controller.get(), intent);
            controller.destroy();
            ran.add(type.getSimpleName());
            // Idling after each service delivers its broadcasts and posted work, which may start
            // further services for the loop to pick up.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ran;
    }

    /** Runs services and idles the main looper until the condition holds (true) or 10 s pass (false). */
    static boolean pumpUntil(BooleanSupplier condition) throws Exception {
        // The deadline is checked only after the condition, so a condition that turns true on the
        // last pass still succeeds. The 20 ms sleep gives background threads, such as AsyncTask
        // work and the AdServer, time to progress.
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

    /** Builds the host screen, runs the SDK's start-up services, then lays the screen out. */
    HostActivity show(String[] placementIds, int widthPx, String... wrapperIds) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostActivity.class)
                .putExtra(HostActivity.PLACEMENTS, placementIds).putExtra(HostActivity.WRAPPER, wrapperIds);
        if (widthPx > 0) {
            intent.putExtra(HostActivity.WIDTH_PX, widthPx);
        }
        // create runs onCreate, which starts the SDK's services. Running them before start and
        // resume means their results are in place when the activity becomes visible.
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class, intent).create();
        runServices();
        host = controller.start().resume().visible().get();
        for (YMPlacementView placement : host.placements) {
            // Each placement is told its window is VISIBLE. Tests make the same call to hide a
            // placement and show it again.
            placement.onWindowVisibilityChanged(View.VISIBLE);
        }
        return host;
    }

    HostActivity show(String... placementIds) throws Exception {
        // Width 0 leaves out WIDTH_PX, and with no wrapper ids an empty WRAPPER array is still
        // sent.
        return show(placementIds, 0);
    }

    Map<String, String> event(String type, String placementId) {
        for (Map<String, String> event : server.getEvents()) {
            // Returns the first recorded event of that type for that placement id, or null. Later
            // duplicates are ignored.
            if (type.equals(event.get("type")) && placementId.equals(event.get("plid"))) {
                return event;
            }
        }
        return null;
    }

    long requestsStartingWith(String prefix) {
        return server.getRequests().stream().filter(r -> r.startsWith(prefix)).count();
    }

    /** The view an ad's template id (e.g. "@id/title") became in a shown placement. */
    static <T extends View> T view(YMPlacementView placement, String templateId) {
        // viewIds maps template ids to the integer ids given to the created views. This throws if
        // the placement has no ymPlacement yet or the template id is absent, because the null
        // Integer is unboxed.
        return placement.findViewById(placement.ymPlacement.viewIds.get(templateId));
    }

    /** The header/footer wrapper the SDK put around the host's content, or null before it has. */
    static YMWrapperView wrapper(HostActivity host) {
        ViewGroup content = host.findViewById(android.R.id.content);
        View first = content.getChildAt(0);
        return first instanceof YMWrapperView ? (YMWrapperView) first : null;
    }

    /** The text of a countdown placement's TextViews @id/3001 to @id/3007, e.g. "01:02:03:04". */
    static String countdown(YMPlacementView placement) {
        StringBuilder text = new StringBuilder();
        // Joins the seven views' texts in id order, adding nothing between them.
        for (int id = 3001; id <= 3007; id++) {
            text.append(((TextView) view(placement, "@id/" + id)).getText());
        }
        return text.toString();
    }

    /**
     * What a scrolling-sprite placement shows: for format 14 ("sprite…") the frame whose colour its
     * image has, for 15 and 16 how far its sprite is scrolled, of the sprite's height.
     */
    static String sprite(YMPlacementView placement) {
        ImageView image = view(placement, "@id/1001");
        if (!(image.getDrawable() instanceof BitmapDrawable)) {
            return "no image";
        }
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The pixel at the image's centre is looked up in FRAME_COLOURS, so a colour outside the
        // list gives "frame -1". For other formats the offset is the scrollY of ScrollView @id/3.
        return placement.ymPlacement.placementId.startsWith("sprite")
                ? "frame " + FRAME_COLOURS.indexOf(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2))
                : "offset " + ((ScrollView) view(placement, "@id/3")).getScrollY() + " of " + spriteHeight(placement);
    }

    static int spriteHeight(YMPlacementView placement) {
        return ((BitmapDrawable) ((ImageView) view(placement, "@id/1001")).getDrawable()).getBitmap().getHeight();
    }
}
