/*
 * Each test shows placements through the harness and waits with pumpUntil for the delegate's
 * lists, recorded events or tracker hits. It then inspects the bound views by template id and
 * checks the AdServer's request log. Several tests edit AdConfig.creativeTemplates after show
 * returns. Those edits take effect because the template is chosen later, while pumpUntil runs the
 * services. The harness resets that map before every test.
 */
package com.lanvalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Placements load from the stand-in ad server and show through the server's XML template. */
@RunWith(RobolectricTestRunner.class)
public class PlacementViewTest extends SdkTestBase {

    @Test
    public void placementShowsAdTextsAndImageFromTemplate() throws Exception {
        YMPlacementView placement = show("site1").placements.get(0);
        // All three conditions are awaited together because the image background and the
        // impression pixel can arrive after adDisplayed.
        assertTrue(pumpUntil(() -> host.displayed.contains("site1")
                && view(placement, "@id/image").getBackground() instanceof LayerDrawable
                && server.getTrackerHits().contains("/pixel/site1?pv=pv1")));

        assertEquals("Ad for site1", ((TextView) view(placement, "@id/title")).getText().toString());
        assertEquals("Visit the website", ((TextView) view(placement, "@id/body")).getText().toString());
        assertEquals("Open", ((Button) view(placement, "@id/cta")).getText().toString());
        ImageView image = view(placement, "@id/image");
        // Only the type of layer 1 is checked, not the bitmap's size or content.
        assertTrue(((LayerDrawable) image.getBackground()).getDrawable(1) instanceof BitmapDrawable);
        // The config's template for this width (with its ?app=), not the placement's own layout URL.
        assertEquals(1, requestsStartingWith("GET /templates/narrow.xml?app=example-app"));
    }

    @Test
    public void clickOnWebsiteAdOpensTrackerUrlAndOnAppAdOpensStore() throws Exception {
        show("site1", "app2");
        assertTrue(pumpUntil(() -> host.displayed.size() == 2));

        view(host.placements.get(0), "@id/cta").performClick();
        // Robolectric records started activities instead of launching them. Each click's intent is
        // read back from that queue in order: the browser first, then the store.
        Intent browser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The website ad opens its click tracker on the AdServer itself, with the page-view id
        // after pv=.
        assertTrue(browser.getDataString(), browser.getDataString().startsWith(server.getBaseUrl() + "/click/site1?pv="));

        view(host.placements.get(1), "@id/cta").performClick();
        Intent store = shadowOf(host).getNextStartedActivity();
        assertEquals("market://details?id=com.example.app2", store.getDataString());
        // The app ad's tracker is fetched in the background instead of being opened.
        assertTrue(pumpUntil(() -> server.getTrackerHits().stream().anyMatch(h -> h.startsWith("/click/app2?pv="))));
    }

    @Test
    public void viewabilityEventsReachServerOnceViewIsVisible() throws Exception {
        show("site1");
        assertTrue(pumpUntil(() -> event("v", "site1") != null && event("fv", "site1") != null));

        Map<String, String> viewed = event("v", "site1");
        assertEquals("pv1", viewed.get("pvid"));
        assertTrue(Integer.parseInt(viewed.get("y")) >= 0);
        // The "v" and "fv" events for the same view carry the same stime.
        assertEquals(viewed.get("stime"), event("fv", "site1").get("stime"));
    }

    @Test
    public void templateFetchedOnceIsServedFromCache() throws Exception {
        show("site1", "app2");
        assertTrue(pumpUntil(() -> host.displayed.size() == 2));

        // One template request served both placements, so the second one was bound from the cache.
        // Its @id/title view shows it was still rendered.
        assertEquals(1, requestsStartingWith("GET /templates/"));
        assertNotNull(view(host.placements.get(1), "@id/title"));
    }

    @Test
    public void abTestPlacementsGetTheFirstTemplateSeenForTheirTestWhateverTheirWidth() throws Exception {
        show("ab1");
        assertTrue(pumpUntil(() -> host.displayed.contains("ab1")));
        // The second placement is added after the first is shown, 700 px wide, and only it is
        // reported visible. Its ad request therefore goes out second and is read at index 1 below.
        YMPlacementView wide = new YMPlacementView(host, "ab2", host);
        host.placements.add(wide);
        ((ViewGroup) host.placements.get(0).getParent()).addView(wide, new LinearLayout.LayoutParams(700, ViewGroup.LayoutParams.WRAP_CONTENT));
        wide.onWindowVisibilityChanged(View.VISIBLE);
        assertTrue(pumpUntil(() -> host.displayed.contains("ab2")));

        // 700 dip would take the wide template; the test's first template, the narrow one, is kept.
        assertEquals(700, new JSONObject(server.getAdRequests().get(1).get("req")).getJSONArray("pl").getJSONObject(0).getInt("cwdip"));
        assertEquals(0, requestsStartingWith("GET /templates/wide.xml"));
        assertNotNull(view(wide, "@id/body"));
        // @id/texts appears only in the wide template (see the last test), so its absence shows
        // that the narrow one was bound.
        assertFalse(wide.ymPlacement.viewIds.containsKey("@id/texts"));
    }

    @Test
    public void containerExactlyAsWideAsATemplateWidthGetsThatTemplate() throws Exception {
        show(new String[]{"site1"}, 300);
        HashMap<Integer, String> templates = AdConfig.creativeTemplates.get("3_1");
        // get(0) is the URL the config stored for width 0. Storing it under 300 as well makes a
        // 300 px container an exact match, and no wide fetch may follow.
        templates.put(300, templates.get(0)); // the narrow template from 300 dip as well as from 0
        assertTrue(pumpUntil(() -> host.displayed.contains("site1")));

        assertEquals(0, requestsStartingWith("GET /templates/wide.xml"));
    }

    @Test
    public void templateThatIsNotXmlIsReportedToTheDelegateAsAFailure() throws Exception {
        // "3_1" is the key under which this placement's templates are stored. The edit below lands
        // before the template is chosen during pumping.
        YMPlacementView placement = show("site1").placements.get(0);
        // The template URL for this width serves an image instead of XML.
        AdConfig.creativeTemplates.get("3_1").put(0, server.getBaseUrl() + "/images/template.png");
        assertTrue(pumpUntil(() -> host.failed.contains(placement)));
        assertFalse(host.displayed.contains("site1"));
    }

    @Test
    public void templateThatFailsToDownloadIsNotCachedAndIsFetchedAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Initialises the SDK without an activity and runs its start-up services, so the template
        // service below can be driven directly with a hand-built intent.
        YMSdk.getInstance().initialize(app, HostActivity.APP_ID);
        runServices();
        String missing = server.getBaseUrl() + "/templates/missing.xml";
        Intent request = new Intent(app, TemplateDataService.class)
                .putExtra("com.lanvalor.sdk.extra.PLACEMENT_ID", "site1")
                .putExtra("com.lanvalor.sdk.extra.CONTAINER_WIDTH_DIP", 320)
                .putExtra("com.lanvalor.sdk.extra.CREATIVE_FORMAT_ID", 9)
                .putExtra("com.lanvalor.sdk.extra.CREATIVE_COUNT", 1)
                .putExtra("com.lanvalor.sdk.extra.LAYOUT_URL", missing);

        // Both identical starts fetch the URL, because the failed download left nothing cached.
        // Afterwards the storage returns its "value_not_found" marker for that URL.
        app.startService(request);
        app.startService(request);
        runServices();
        assertEquals(2, requestsStartingWith("GET /templates/missing.xml"));
        assertEquals("value_not_found", TemplateStorage.getInstance().getTemplate(missing));
    }

    @Test
    public void placementWithErrorCodeIsDroppedAndOthersStillShow() throws Exception {
        List<String> delivered = new ArrayList<>();
        // A receiver on the same local broadcast action records which placements' data was
        // delivered, independently of the views.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PlacementData data = intent.getParcelableExtra("com.lanvalor.sdk.extra.PLACEMENT_DATA");
                delivered.add(data.getPlacementId());
            }
        }, new IntentFilter("com.lanvalor.sdk.action.PLACEMENT_DATA_RECEIVED"));
        show("unknown1", "site1");
        assertTrue(pumpUntil(() -> host.displayed.contains("site1")));

        YMPlacementView failed = host.placements.get(0);
        // Each placement made its own ad request, yet only site1's data was broadcast. The unknown
        // placement is left with no ymPlacement, no children and no adDisplayed.
        assertEquals(2, server.getAdRequests().size());
        assertEquals(Arrays.asList("site1"), delivered);
        assertNull(failed.ymPlacement);
        assertEquals(0, failed.getChildCount());
        assertFalse(host.displayed.contains("unknown1"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void wideContainerGetsWideTemplateAndSendsItsWidthInDip() throws Exception {
        // At xhdpi (2 px per dip), 1400 px is 700 dip. That is sent as cwdip and selects the wide
        // template.
        YMPlacementView placement = show(new String[]{"site1"}, 1400).placements.get(0);
        assertTrue(pumpUntil(() -> host.displayed.contains("site1")));

        JSONObject request = new JSONObject(server.getAdRequests().get(0).get("req"));
        assertEquals(700, request.getJSONArray("pl").getJSONObject(0).getInt("cwdip"));
        assertEquals(1, requestsStartingWith("GET /templates/wide.xml?app=example-app"));
        assertNotNull(view(placement, "@id/texts"));
    }
}
