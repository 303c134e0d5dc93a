package com.lanvalor.sdk;

import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Example: a host Activity (HostActivity) embeds the SDK against the stand-in ad server, under
 * Robolectric. It runs the services the SDK starts and prints what the server received, what was
 * bound into each placement, the header/footer wrapper built around the screen, and the events
 * the server recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacementExample extends SdkTestBase {

    @Test
    public void run() throws Exception {
        // Builds HostActivity (YMSdk.initialize, two YMPlacementViews, a YMConfigurationView),
        // runs the services that initialize starts (init, config), then lays out the screen.
        show(new String[]{"site1", "app2"}, 0, "header1", "footer1");
        assertTrue("placements and wrapper shown, events sent", pumpUntil(() ->
                host.displayed.size() == 2 && wrapper(host) != null
                        && event("v", "site1") != null && event("v", "app2") != null));

        System.out.println("== requests the stand-in received:");
        for (String request : server.getRequests()) {
            System.out.println("   " + request);
        }
        for (Map<String, String> form : server.getAdRequests()) {
            System.out.println("== ads request: p=" + form.get("p") + " sdk=" + form.get("sdk"));
            System.out.println("   req=" + new JSONObject(form.get("req")).toString(2).replace("\n", "\n   "));
        }
        for (YMPlacementView placement : host.placements) {
            System.out.println("== placement " + placement.ymPlacement.placementId + " shows:");
            print(placement, "   ");
        }
        YMWrapperView wrapper = wrapper(host);
        System.out.println("== wrapper around the activity's content: " + describe(wrapper) + ", holding "
                + describe(wrapper.getRoot().getChildAt(0)));
        for (int i = 0; i < wrapper.getChildCount(); i++) {
            View part = wrapper.getChildAt(i);
            System.out.println("   " + describe(part) + (part instanceof YMWrapperPlacementView
                    ? " max height " + ((YMWrapperPlacementView) part).getMaxHeight() + " px, background "
                    + colour(part.getBackground()) : ""));
        }
        System.out.println("== events the stand-in recorded:");
        for (Map<String, String> event : server.getEvents()) {
            System.out.println("   " + event);
        }
        System.out.println("== tracking pixels and click trackers it recorded: " + server.getTrackerHits());
    }

    private static void print(View view, String indent) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + describe(view) + " \"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof ImageView) {
            Drawable background = view.getBackground();
            String image = "no image";
            if (background instanceof LayerDrawable) {
                Drawable layer = ((LayerDrawable) background).getDrawable(1);
                image = "image " + ((BitmapDrawable) layer).getBitmap().getWidth() + "x"
                        + ((BitmapDrawable) layer).getBitmap().getHeight() + " px with rounded corners and shadow";
            }
            System.out.println(indent + describe(view) + " " + image);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static String describe(View view) {
        return view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight();
    }

    private static String colour(Drawable drawable) {
        return drawable instanceof android.graphics.drawable.ColorDrawable
                ? String.format("#%06X", ((android.graphics.drawable.ColorDrawable) drawable).getColor() & 0xFFFFFF) : "none";
    }
}
