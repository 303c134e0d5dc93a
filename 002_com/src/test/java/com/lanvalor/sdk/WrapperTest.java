/*
 * Robolectric tests of YMWrapperView built on SdkTestBase's helpers. One shows header and footer
 * placements around the host activity's content and checks where the existing views end up and
 * which colours the placements get. The other hands a ListView to the wrapper before its first
 * layout and checks that a later scroll yields a positive total height.
 */
package com.lanvalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WrapperTest extends SdkTestBase {

    @Test
    public void headerAndFooterAreBuiltAroundTheActivityContent() throws Exception {
        show(new String[0], 0, "header1", "footer1");
        // pumpUntil keeps going until the wrapper exists and its first child has a ColorDrawable
        // background, which the colour assertions below cast to.
        assertTrue(pumpUntil(() -> wrapper(host) != null
                && wrapper(host).getChildAt(0).getBackground() instanceof ColorDrawable));

        ViewGroup content = host.findViewById(android.R.id.content);
        YMWrapperView wrapper = wrapper(host);
        assertEquals(1, content.getChildCount());
        // The content frame keeps one child, the wrapper, and the host's scroll view now sits
        // first under the wrapper's root.
        assertSame(host.scrollView, wrapper.getRoot().getChildAt(0));
        YMWrapperPlacementView header = (YMWrapperPlacementView) wrapper.getChildAt(0);
        YMWrapperPlacementView footer = (YMWrapperPlacementView) wrapper.getChildAt(2);
        assertEquals(0xFFF0F0F0, ((ColorDrawable) header.getBackground()).getColor());
        assertEquals(0xFF202020, ((ColorDrawable) footer.getBackground()).getColor());
        // The header may grow to its image's share of the width once the image has loaded.
        assertTrue(header.getMaxHeight() > 0);
    }

    @Test
    public void listHandedOverBeforeItsFirstLayoutIsMeasuredOnceItScrolls() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        YMSdk.getInstance().initialize(activity, HostActivity.APP_ID);
        // runServices lets the services started by initialize finish before the wrapper is built.
        runServices();
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Collections.nCopies(40, "row")));
        YMWrapperView wrapper = new YMWrapperView(activity);
        wrapper.getRoot().addView(list);
        wrapper.setListView(list);
        activity.setContentView(wrapper);
        // Idling the main looper runs what the activity has posted, so the list has been laid out
        // before it scrolls.
        shadowOf(Looper.getMainLooper()).idle();

        list.scrollListBy(10);
        // onScrollChanged is called directly after the scroll so the wrapper reads the list's new
        // position at once.
        wrapper.onScrollChanged();
        assertTrue(wrapper.getTotalScrollerHeight() > 0);
    }
}
