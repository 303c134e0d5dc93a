/*
 * onCreate initialises the SDK and then builds a vertical column. The column holds a text view,
 * one placement per requested id at the given width and, when wrapper ids are given, a
 * configuration view. A ScrollView holding the column becomes the content. The activity is also
 * every placement's delegate. It records displayed placement ids and failed views in lists that
 * the tests poll.
 */
package com.lanvalor.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvalor.sdk.view.YMConfigurationView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A small app screen that embeds the SDK: it initialises it with an app id and holds one
 * YMPlacementView per placement id and a YMConfigurationView for a header/footer pair, all in a
 * ScrollView, the scroller the wrapper attaches to.
 */
public class HostActivity extends Activity implements YMViewDelegate {
    static final String APP_ID = "example-app";
    /** Extras: the placement ids, their width in px (optional, else they fill the column), the wrapper ids. */
    static final String PLACEMENTS = "placements", WIDTH_PX = "widthPx", WRAPPER = "wrapper";

    final List<YMPlacementView> placements = new ArrayList<>();
    final List<String> displayed = new ArrayList<>();
    final List<YMPlacementView> failed = new ArrayList<>();
    ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialisation comes before any YMPlacementView is built. The harness runs the services
        // started here before it resumes the activity.
        YMSdk.getInstance().initialize(getApplicationContext(), APP_ID);
        String[] placementIds = getIntent().getStringArrayExtra(PLACEMENTS);
        // Without the extra, each placement gets MATCH_PARENT and spans the column. Tests pass a
        // pixel width to steer template selection by container width.
        int placementWidthPx = getIntent().getIntExtra(WIDTH_PX, ViewGroup.LayoutParams.MATCH_PARENT);
        // Neither array is checked for null, so the intent must always carry both extras. show
        // does this, sending an empty WRAPPER array when there are no wrapper ids.
        String[] wrapperIds = getIntent().getStringArrayExtra(WRAPPER);

        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        TextView article = new TextView(this);
        article.setText("The app's own content");
        column.addView(article);
        for (String placementId : placementIds) {
            YMPlacementView placement = new YMPlacementView(this, placementId, this);
            placements.add(placement);
            column.addView(placement, new LinearLayout.LayoutParams(placementWidthPx, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (wrapperIds.length > 0) {
            column.addView(new YMConfigurationView(this, Arrays.asList(wrapperIds)));
        }
        scrollView = new ScrollView(this);
        scrollView.addView(column);
        setContentView(scrollView);
    }

    @Override
    public void adDisplayed(YMPlacementView ymView) {
        // Reads ymPlacement.placementId, so the placement has to be bound when the callback
        // arrives. Tests compare these strings with the ids passed to show.
        displayed.add(ymView.ymPlacement.placementId);
    }

    @Override
    public void adDisplayFailed(YMPlacementView ymView, YMException error) {
        // Stores the view rather than an id, and tests check it with contains(placement).
        failed.add(ymView);
    }
}
