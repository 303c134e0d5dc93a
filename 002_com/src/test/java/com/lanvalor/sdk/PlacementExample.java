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
 * bound into each placement, the countdown shown, the sprite's frame before and after the screen
 * scrolls, the header/footer wrapper built around the screen, and the events the server recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacementExample extends SdkTestBase {

    @Test
    public void run() throws Exception {
        // Builds HostActivity (YMSdk.initialize, four YMPlacementViews, a YMConfigurationView),
        // runs the services that initialize starts (init, config), then lays out the screen.
        show(new String[]{"site1", "app2", "sprite1", "countdown90"}, 0, "header1", "footer1");
        // The order passed to show fixes these indexes: 2 is sprite1 and 3 is countdown90. Width 0
        // leaves out WIDTH_PX, so the placements fill the column.
        YMPlacementView sprite = host.placements.get(2);
        YMPlacementView countdown = host.placements.get(3);
        // This wait is the run's only assertion. It also waits for the sprite's image and both "v"
        // events, so the printing below does not read half-loaded state. Later output can change
        // without failing the run.
        assertTrue("placements and wrapper shown, events sent", pumpUntil(() ->
                host.displayed.size() == 4 && wrapper(host) != null && !sprite(sprite).equals("no image")
                        && event("v", "site1") != null && event("v", "app2") != null));

        System.out.println("== requests the stand-in received:");
        for (String request : server.getRequests()) {
            System.out.println("   " + request);
        }
        for (Map<String, String> form : server.getAdRequests()) {
            System.out.println("== ads request: p=" + form.get("p") + " sdk=" + form.get("sdk"));
            // The req form field holds JSON. It is reindented with two spaces, and every line is
            // shifted to match the printout's indent.
            System.out.println("   req=" + new JSONObject(form.get("req")).toString(2).replace("\n", "\n   "));
        }
        for (YMPlacementView placement : host.placements) {
            System.out.println("== placement " + placement.ymPlacement.placementId + " shows:");
            print(placement, "   ");
        }
        System.out.println("== countdown90 shows the time left (days:hours:minutes:seconds): " + countdown(countdown));
        int[] location = new int[2];
        sprite.getLocationOnScreen(location);
        System.out.println("== sprite1 at y " + location[1] + " of a " + DisplayInfo.getInstance().getHeightPixels()
                + " px screen shows " + sprite(sprite));
        // Scrolling past the end is clamped to the bottom. The 500 ms pump gives the sprite time
        // to switch frames before it is read again.
        host.scrollView.scrollTo(0, host.scrollView.getChildAt(0).getHeight());
        long settled = System.currentTimeMillis() + 500;
        pumpUntil(() -> System.currentTimeMillis() > settled);
        sprite.getLocationOnScreen(location);
        System.out.println("   after the screen scrolls to its end, at y " + location[1] + " it shows " + sprite(sprite));

        YMWrapperView wrapper = wrapper(host);
        // Prints the wrapper's size and that of its root's first child. It then prints each direct
        // child, adding the max height and background colour for wrapper placement views.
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

    /**
     * Walks the tree depth first with the same indent at every level, printing only non-empty
     * TextViews and ImageViews. An ImageView whose background is a LayerDrawable is read as the ad
     * image. One whose own drawable is a bitmap is read as a sprite.
     */
    private static void print(View view, String indent) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + describe(view) + " \"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof ImageView) {
            Drawable background = view.getBackground();
            String image = "no image";
            if (background instanceof LayerDrawable) {
                // Expects layer 1 of the background to be a BitmapDrawable holding the downloaded
                // image.
                Drawable layer = ((LayerDrawable) background).getDrawable(1);
                image = "image " + ((BitmapDrawable) layer).getBitmap().getWidth() + "x"
                        + ((BitmapDrawable) layer).getBitmap().getHeight() + " px with rounded corners and shadow";
            } else if (((ImageView) view).getDrawable() instanceof BitmapDrawable) {
                image = "sprite image " + ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getHeight() + " px high";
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
        // Masking with 0xFFFFFF drops the alpha byte, so opaque red 0xFFFF0000 prints as #FF0000.
        // Anything other than a ColorDrawable prints "none".
        return drawable instanceof android.graphics.drawable.ColorDrawable
                ? String.format("#%06X", ((android.graphics.drawable.ColorDrawable) drawable).getColor() & 0xFFFFFF) : "none";
    }
}
