package com.lanvalor.sdk;

import android.content.Intent;
import android.view.View;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.ads.AdServer;

/** Each test gets a fresh SDK, a stand-in ad server and, through show, a host screen. */
abstract class SdkTestBase {
    AdServer server;
    HostActivity host;

    @Before
    public void startServer() throws Exception {
        SdkRun.resetSdk();
        server = SdkRun.startServer();
    }

    @After
    public void stopServer() {
        if (host != null) {
            SdkRun.hide(host.placements);
        }
        SdkRun.stopServer(server);
    }

    /** Builds the host screen, runs the SDK's start-up services, then lays the screen out. */
    HostActivity show(String[] placementIds, int widthPx, String... wrapperIds) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostActivity.class)
                .putExtra(HostActivity.PLACEMENTS, placementIds).putExtra(HostActivity.WRAPPER, wrapperIds);
        if (widthPx > 0) {
            intent.putExtra(HostActivity.WIDTH_PX, widthPx);
        }
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class, intent).create();
        SdkRun.runServices();
        host = controller.start().resume().visible().get();
        for (YMPlacementView placement : host.placements) {
            placement.onWindowVisibilityChanged(View.VISIBLE);
        }
        return host;
    }

    HostActivity show(String... placementIds) throws Exception {
        return show(placementIds, 0);
    }

    Map<String, String> event(String type, String placementId) {
        for (Map<String, String> event : server.getEvents()) {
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
        return placement.findViewById(placement.ymPlacement.viewIds.get(templateId));
    }
}
