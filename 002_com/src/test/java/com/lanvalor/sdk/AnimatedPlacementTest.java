/*
 * Drives countdown and sprite placements through the shared harness and compares what they show
 * with values the test works out itself. Countdown checks recompute days:hours:minutes:seconds
 * from the ad's "expiration" configurable. Sprite checks recompute the frame or scroll offset that
 * the placement's position on screen should give. Both helpers must stay in step with the SDK's
 * arithmetic. The direction-change test keeps rescrolling until every placement has an "eng"
 * event, within a bounded number of rounds.
 */
package com.lanvalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ScrollView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The countdown (format 8) and scrolling-sprite (formats 14, 15, 16) placements, served by the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AnimatedPlacementTest extends SdkTestBase {

    @Test
    public void countdownShowsTimeLeftUntilItsExpiration() throws Exception {
        YMPlacementView placement = show("countdown1530", "countdown86400").placements.get(0);
        // Waits for every placement, not only the first, so the second countdown's assertion below
        // reads a loaded ad.
        assertTrue(pumpUntil(() -> host.placements.stream().allMatch(p -> p.ymPlacement != null && countdown(p).equals(timeLeft(p)))));

        // 25.5 hours from the answer: 1 day, 1 hour, 29 minutes and the seconds left of the last.
        assertTrue(countdown(placement), countdown(placement).startsWith("01:01:29:"));
        // 60 days, more than the days of a month.
        assertTrue(countdown(host.placements.get(1)).startsWith("59:23:59:"));
    }

    @Test
    public void countdownWhoseAdArrivesWhileHiddenRunsOnceShown() throws Exception {
        YMPlacementView placement = show("countdown1530").placements.get(0);
        // The window is reported GONE before the ad can load, so the ad is bound while the view is
        // hidden. The second wait passes only if reporting VISIBLE again gets the countdown
        // showing the right time.
        placement.onWindowVisibilityChanged(View.GONE);
        assertTrue(pumpUntil(() -> placement.ymPlacement != null));

        placement.onWindowVisibilityChanged(View.VISIBLE);
        assertTrue(pumpUntil(() -> countdown(placement).equals(timeLeft(placement))));
    }

    /**
     * With the screen 300dp high the host scrolls far enough to move each sprite into another frame;
     * moving it back and forth then reverses the direction between the trackers' samples.
     */
    @Test
    @Config(qualifiers = "h300dp")
    public void spriteFollowsItsPositionOnScreenAndDirectionChangesAreSent() throws Exception {
        show("sprite1", "half1", "full1-inv");
        assertTrue(pumpUntil(() -> host.placements.stream().allMatch(AnimatedPlacementTest::showsFrameOfPosition)));
        // Snapshot of each placement's frame or offset at the top of the scroll, compared with the
        // same values after scrolling to the bottom.
        String[] before = host.placements.stream().map(SdkTestBase::sprite).toArray(String[]::new);

        // The ScrollView's only child is the whole column, so its height is a scroll target at or
        // past the end, and ScrollView clamps it to the last position.
        int bottom = host.scrollView.getChildAt(0).getHeight();
        host.scrollView.scrollTo(0, bottom);
        assertTrue(pumpUntil(() -> host.placements.stream().allMatch(AnimatedPlacementTest::showsFrameOfPosition)));
        for (int i = 0; i < 3; i++) {
            assertNotEquals(before[i], sprite(host.placements.get(i)));
        }

        // Alternates between top and bottom roughly every 600 ms for at most 30 rounds, and stops
        // early once every placement has an "eng" event. The pause gives the trackers time to
        // sample each position.
        for (int i = 0; i < 30 && host.placements.stream().anyMatch(p -> event("eng", p.ymPlacement.placementId) == null); i++) {
            host.scrollView.scrollTo(0, i % 2 == 0 ? 0 : bottom);
            long next = System.currentTimeMillis() + 600;
            pumpUntil(() -> System.currentTimeMillis() > next);
        }
        for (YMPlacementView placement : host.placements) {
            Map<String, String> engaged = event("eng", placement.ymPlacement.placementId);
            assertNotNull(placement.ymPlacement.placementId, engaged);
            // The event's pvid must equal the integer view id the SDK assigned to the sprite's
            // template id @id/1001.
            assertEquals(String.valueOf(placement.ymPlacement.viewIds.get("@id/1001")), engaged.get("pvid"));
            assertTrue(Integer.parseInt(engaged.get("y")) >= 0);
        }
    }

    private static String timeLeft(YMPlacementView placement) {
        long expiration = Long.parseLong(placement.ymPlacement.ads.get(0).adData.optJSONObject("configurables").optString("expiration"));
        // Integer division truncates to whole seconds. For example, 91,800,500 ms left gives 91800
        // s, which prints as 01:01:30:00.
        long left = (expiration - System.currentTimeMillis()) / 1000;
        return String.format("%02d:%02d:%02d:%02d", left / 86400, left / 3600 % 24, left / 60 % 60, left % 60);
    }

    private static boolean showsFrameOfPosition(YMPlacementView placement) {
        return placement.ymPlacement != null && !sprite(placement).equals("no image")
                && sprite(placement).equals(expectedSprite(placement));
    }

    /**
     * Five frames over the band from 20% to 80% of the screen height, less the sprite's own height:
     * the last frame above it, the first below it, the other way round with inverse. Format 14 shows
     * that frame; 15 and 16 scroll the sprite by the frame's share of its height, 15 by half of it.
     */
    private static String expectedSprite(YMPlacementView placement) {
        int[] location = new int[2];
        placement.getLocationOnScreen(location);
        int screen = DisplayInfo.getInstance().getHeightPixels();
        int top = (int) (0.2f * screen);
        int bottom = (int) (0.8f * screen) - ((ScrollView) view(placement, "@id/3")).getHeight();
        // Worked example: with top 200, bottom 600 and the placement at y 440, 5 * 240 / 400 = 3,
        // so frame 3. The clamp maps positions above the band to 0 and positions below it to 4.
        int frame = Math.max(0, Math.min(4, (int) (5f * (location[1] - top) / (bottom - top))));
        String id = placement.ymPlacement.placementId;
        if (!id.endsWith("-inv")) {
            // Without "-inv" the index is reversed, so a placement near the top of the band
            // expects frame 4.
            frame = 4 - frame;
        }
        if (id.startsWith("sprite")) {
            return "frame " + frame;
        }
        int height = spriteHeight(placement);
        // A sprite 500 px high at frame 3 gives offset 300, and 150 for a "half" placement.
        int offset = (int) (height * frame / 5f);
        return "offset " + (id.startsWith("half") ? offset / 2 : offset) + " of " + height;
    }
}
