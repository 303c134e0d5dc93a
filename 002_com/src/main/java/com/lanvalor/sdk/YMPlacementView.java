package com.lanvalor.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvalor.sdk.model.AssetManager;
import com.lanvalor.sdk.model.AssetManager.AssetListener;
import com.lanvalor.sdk.util.YMLogger;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Main class for displaying ads from YM. This is similar to an Android
 * ImageView or VideoView.
 * <p>
 * Add to your Android app layout XML file inside a View or Layout.
 * <code>
 * <com.lanvalor.sdk.YMPlacementView
 * xmlns:ym="http://schemas.android.com/apk/res-auto"
 * android:id="@+id/placement1"
 * android:layout_width="320dp"
 * android:layout_height="432dp"
 * ym:placementId="ap10001" />
 * </code>
 * <p>
 * <p>
 * Don't forget to add the <code>ym</code> namespace to your Layout or root View.
 *
 */
public class YMPlacementView extends LinearLayout {

    // Weakly synchronized fields
    private final Object lock = new Object();
    /**
     * init() returns early once this is set, so a repeated call never builds a second controller
     * or repeats the data request.
     */
    private boolean initialized = false;

    // Placement ID of the ad to be displayed in this view.
    private String placementId;
    private com.lanvalor.sdk.controller.PlacementController controller;
    private int adType = 0;

    protected YMViewDelegate delegate = null;
    protected Exception lastError = null;

    public PlacementView ymPlacement = null;
    /**
     * Volatile because the UI thread writes it and the countdown and animation threads read it.
     * Both loops end once it turns false.
     */
    volatile boolean visible = false;
    /**
     * Starts the shown ad's loops again when the view becomes visible, as they end while it is
     * hidden and stop at once when the ad arrives before it is shown. A loop ends once restarts
     * has moved on from the count it started with, so a quick hide and show runs no loop twice.
     */
    private Runnable restartLoops = null;
    private volatile int restarts = 0;
    /** Kept across restarts, so that each viewability event of the shown ad is sent once. */
    private volatile PlacementTracker tracker = null;
    /**
     * Set by displayScaledBitmap and read when the animation thread builds its frame handler, so
     * it must be set before runAnimationLoop starts.
     */
    private int spriteHeight = 0;


    public YMPlacementView(Context context, String placementId) {

        this(context, placementId, null);

    }

    /**
     * The delegate is assigned after init(). init() does not use it, so no callback can reach a
     * null delegate from here.
     */
    public YMPlacementView(Context context, String placementId, YMViewDelegate delegate) {

        super(context);
        setPlacementId(placementId);
        init();
        this.delegate = delegate;

    }

    /**
     * With no placement ID, init() only logs an error. setPlacementId stores the ID but does not
     * request data.
     */
    public YMPlacementView(Context context) {
        super(context);
        init();
    }

    /**
     * The ID must be read before init(), which passes it to the controller. A missing attribute
     * leaves it null and the request is skipped.
     */
    public YMPlacementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readPlacementId(attrs);
        init();
    }

    public YMPlacementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readPlacementId(attrs);
        init();
    }

    private void readPlacementId(AttributeSet attrs) {
        // retrieve the placementId from the xml attribute.
        String placementId = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "placementId");
        setPlacementId(placementId);
    }

    // passes the container width to the placement controller

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A zero-width pass leaves the last nonzero width in place. That width is the fallback for
        // scaling the sprite.
        if (getMeasuredWidth() > 0) {
            measuredWidth = getMeasuredWidth();
        }

        // The controller is null until init() has run.
        if (controller != null)
            controller.setContainerWidth(getMeasuredWidth());

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private void init() {
        if (this.initialized) {
            return;
        }

        YMSdk ym = YMSdk.getInstance();
        if (ym == null) {
            throw new YMException("Can't create YMView because the YM Sdk is not initialized. Please initialize the YM SDK in your Application onCreate() method.");
        }


        /**
         * Here is the hand off from the view to the controller.
         */
        controller = new com.lanvalor.sdk.controller.PlacementController(this);

        // The controller must exist before this runs, or the request is skipped with only a log
        // entry.
        getPlacementData();
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        this.initialized = true;

    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    /**
     * Requests the data for the current <code>placementId</code> through the controller.
     */
    private void getPlacementData() {
        if (placementId == null || controller == null) {
            YMLogger.e("YMView", "Attempted to request placement data for null placement ID or Controllers");
        } else {
            YMLogger.i("YMView", "1 - Beginning request for Placement ID - " + placementId);
            controller.setPlacementId(placementId);
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        boolean wasVisible = this.visible;
        // Any state other than VISIBLE, including INVISIBLE and GONE, stops the background loops.
        this.visible = (visibility == VISIBLE);
        if (visible && !wasVisible && restartLoops != null && ymPlacement != null) {
            restarts++;
            restartLoops.run();
        }
    }


    /**
     * Starts one thread per ad. Each thread posts a countdown update to the main thread once a
     * second while the view is visible. A missing "expiration" key throws JSONException, which
     * skips only that ad.
     */
    private void startCountdown(ArrayList<NativeAdRenderer> ads) {

        // All posted runnables share this buffer and calendar. They all run on the main looper one
        // at a time, so their uses never overlap.
        final StringBuffer buffer = new StringBuffer();
        // GMT keeps a zone offset from shifting the fields when the remaining milliseconds are
        // read as a time of day. For example, 90,061,000 ms gives 1 day and 01:01:01, shown as 01
        // 01 01 01.
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        final int restart = restarts;

        for (final NativeAdRenderer ad : ads) {
            try {
                JSONObject configurables = ad.getConfigurables();

                final String expiration = configurables.getString("expiration");
                final long endTime = Long.parseLong(expiration);

                int viewId = ad.placement.viewIds.get("@id/3001");
                final TextView daysTextView = (TextView) findViewById(viewId);
                viewId = ad.placement.viewIds.get("@id/3003");
                final TextView hoursTextView = (TextView) findViewById(viewId);
                viewId = ad.placement.viewIds.get("@id/3005");
                final TextView minutesTextView = (TextView) findViewById(viewId);
                viewId = ad.placement.viewIds.get("@id/3007");
                final TextView secondsTextView = (TextView) findViewById(viewId);

                new Thread() {
                    public void run() {
                        while (visible && restart == restarts) {
                            // post a runnable to set the text field in the UI thread.
                            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                @Override
                                public void run() {
                                    long timeLeftMs = endTime - System.currentTimeMillis();
                                    // Once the expiration has passed, every field shows "00"
                                    // rather than a negative value.
                                    if (timeLeftMs < 0) {
                                        daysTextView.setText("00");
                                        hoursTextView.setText("00");
                                        minutesTextView.setText("00");
                                        secondsTextView.setText("00");
                                        return;
                                    }
                                    calendar.setTimeInMillis(timeLeftMs);

                                    // Counted from the milliseconds: the day of the month wraps after 31 days.
                                    int days = (int) (timeLeftMs / DateUtils.DAY_IN_MILLIS);
                                    int hours = calendar.get(Calendar.HOUR_OF_DAY);
                                    int minutes = calendar.get(Calendar.MINUTE);
                                    int seconds = calendar.get(Calendar.SECOND);
                                    buffer.setLength(0);
                                    // Pads to two digits, so 5 is shown as "05".
                                    if (days < 10)
                                        buffer.append("0");
                                    buffer.append(days);
                                    daysTextView.setText(buffer.toString());
                                    buffer.setLength(0);
                                    if (hours < 10)
                                        buffer.append("0");
                                    buffer.append(hours);
                                    hoursTextView.setText(buffer.toString());
                                    buffer.setLength(0);
                                    if (minutes < 10)
                                        buffer.append("0");
                                    buffer.append(minutes);
                                    minutesTextView.setText(buffer.toString());
                                    buffer.setLength(0);
                                    if (seconds < 10)
                                        buffer.append("0");
                                    buffer.append(seconds);
                                    secondsTextView.setText(buffer.toString());
                                }
                            });

                            try {
                                // visible is checked only between ticks, so one more update may be
                                // posted after the view is hidden.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                YMLogger.e("", e + "");
                            }
                        }
                    }
                }.start();
            } catch (JSONException e) {
                YMLogger.e("", "Failed to configure ticker", e);
            }
        }
    }


    private int spriteViewId = 0;
    private Bitmap spriteBitmap;
    private int scrollWidth;
    private int measuredWidth;
    private String scrollerPlacementId = null;

    /**
     * Dispatches on the adType set by handleTemplateData. e starts as the caller's error, and a
     * setup failure below replaces it. The outcome reaches the delegate on the UI thread.
     */
    private void showAd(final String placementViewId, final String placementViewTime, PlacementView ymPlacement, Exception e) {
        tracker = null;
        restartLoops = null;

        switch (this.adType) {
            case 8:
            startCountdown(ymPlacement.ads);
            runAnimationLoop(placementViewId, placementViewTime, false, 0, 0, null, null, null);

            break;
            case 14:
            case 15:
            case 16:

            try {
                // Only the first ad is used. An empty list throws here and is reported as a format
                // error.
                NativeAdRenderer myAd = ymPlacement.ads.get(0);

                this.scrollerPlacementId = myAd.placement.placementId;

                int viewId = myAd.viewIds.get("@id/1001");
                this.spriteViewId = viewId;

                JSONObject adData = myAd.adData;

                JSONObject configurables = adData.getJSONObject("configurables");

                // Defaults when configurables lack a key: a workArea of 1, 1 frame, no inversion.
                float workArea = 1;
                int numOfFrames = 1;
                boolean reverse = false;

                if (configurables.has("workArea")) {
                    workArea = (float) configurables.getDouble("workArea");
                }

                if (configurables.has("frames")) {
                    numOfFrames = configurables.getInt("frames");
                }

                if (configurables.has("inverse")) {
                    reverse = configurables.getBoolean("inverse");
                }

                // Final copies so the asset listener below can capture them.
                final boolean inverse = reverse;
                final float area = workArea;

                // find the ScrollView Id and find the View
                viewId = myAd.viewIds.get("@id/3");

                final ScrollView imageScrollView = (ScrollView) myAd.adView.findViewById(viewId);

                // Keeps scrollWidth current after each layout. The measure(0, 0) call, an
                // UNSPECIFIED spec, gives a value right away, before the first layout pass.
                imageScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        scrollWidth = imageScrollView.getMeasuredWidth();
                    }
                });
                imageScrollView.measure(0, 0);
                scrollWidth = imageScrollView.getMeasuredWidth();

                viewId = myAd.viewIds.get("@id/1001");

                final ImageView spriteView = (ImageView) myAd.adView.findViewById(viewId);

                // counting the number of frames available
                final int frames = numOfFrames;

                // If either view is missing, no image is requested and no error is set, so the
                // delegate is told the ad was displayed.
                if (imageScrollView != null && spriteView != null) {

                    try {

                        // Scaling and animation start only after the image loads. On failure
                        // nothing happens: no animation and no delegate callback.
                        AssetManager.getInstance().requestAsset(configurables.getString("image"), new AssetListener() {
                            @Override
                            public void onAssetLoaded(String url) {

                                spriteBitmap = AssetManager.getInstance().getBitmap(url);

                                if (spriteBitmap == null)
                                    return;

                                // Must run before runAnimationLoop, which reads spriteHeight when
                                // its thread starts.
                                displayScaledBitmap(spriteBitmap, imageScrollView, spriteView);

                                runAnimationLoop(placementViewId, placementViewTime, inverse, frames, area, spriteBitmap, imageScrollView, spriteView);

                            }

                            @Override
                            public void onAssetFailed(String url) {
                            }


                        });

                    } catch (JSONException ex) {
                        e = ex;
                        YMLogger.e("YMView", "Invalid Image Data Returned", ex);
                    }

                }

            } catch (Exception ex) {
                e = ex;
                YMLogger.e("YMView", "Invalid Format Data Returned" + ex);

            }

            break;
            default:
            runAnimationLoop(placementViewId, placementViewTime, false, 0, 0, null, null, null);

        }

        // Kept in a field because the posted runnable reads lastError when it runs, not when it is
        // posted.
        this.lastError = e;

        if (e != null) {
            // there was an error
            if (delegate != null) {
                // Posted because YMViewDelegate promises its callbacks run on the UI thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        delegate.adDisplayFailed(YMPlacementView.this, new YMException(lastError));
                    }
                });
            }

        } else {
            // The placement is kept only when there was no error.
            this.ymPlacement = ymPlacement;
            if (delegate != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        delegate.adDisplayed(YMPlacementView.this);
                    }
                });
            }
        }
    }

    // Scales the sprite bitmap to the available width and shows it in the sprite view.
    private void displayScaledBitmap(Bitmap bitmap, ScrollView imageScrollView, ImageView spriteView) {

        // Only types 15 and 16 scale the sprite. For 14 the sprite view keeps whatever it already
        // shows.
        switch (this.adType) {

            case 15:
            case 16:
            // Disabling the scrollbar

            imageScrollView.setVerticalScrollBarEnabled(false);
            imageScrollView.setHorizontalScrollBarEnabled(false);
            // scrollWidth falls back to the last measured width of this view.
            int widthToUse = (scrollWidth > 0) ? scrollWidth : measuredWidth;
            try {
                // capturing the image height and width for creating bitmap dynamically
                double scaleRatio = widthToUse / ((double) bitmap.getWidth());
                // Creating the bitmap dynamically
                spriteHeight = (int) (bitmap.getHeight() * scaleRatio);
                Bitmap scaledImage = Bitmap.createScaledBitmap(bitmap, widthToUse, spriteHeight, true);

                spriteView.setImageBitmap(scaledImage);

            } catch (Exception e) {
                YMLogger.e("YMView", "Error creating a scaled bitmap", e);
            }

        }
    }

    /**
     * Runs the viewability tracking and the sprite animation while the view is visible.
     */
    private void runAnimationLoop(final String placementViewId, final String placementViewTime, final boolean inverse, final int numOfFrames, final float workArea, final Bitmap bitmap, final ScrollView imageScrollView, final ImageView spriteView) {

        restartLoops = new Runnable() {
            @Override
            public void run() {
                if (adType == 8) {
                    startCountdown(ymPlacement.ads);
                }
                runAnimationLoop(placementViewId, placementViewTime, inverse, numOfFrames, workArea, bitmap, imageScrollView, spriteView);
            }
        };
        // Each call starts a new thread that ticks about every 33 ms while visible. adType,
        // placementId, scrollerPlacementId, spriteViewId and spriteHeight are read once, when the
        // thread starts.
        final int restart = restarts;
        new Thread() {

            public void run() {
                int frameNum = 0;
                TrackerFactory trackerFactory = new TrackerFactory();
                FrameHandlerFactory frameFactory = new FrameHandlerFactory();

                if (tracker == null) {
                    tracker = trackerFactory.create(adType, placementId, placementViewId, placementViewTime, scrollerPlacementId, spriteViewId);
                }
                PlacementTracker viewabilityEventGenerator = tracker;
                ScrollPositionListener frameListener = frameFactory.create(adType, bitmap, numOfFrames, workArea, inverse, imageScrollView, spriteView, spriteHeight);

                //Monitor the constantly changing rect.
                int[] location = new int[2];
                while (visible && restart == restarts) {
                    synchronized (lock) {
                        getLocationOnScreen(location);
                    }

                    int screenHeight = DisplayInfo.getInstance().getHeightPixels();
                    frameNum++;
                    // 15 ticks at 33 ms means viewability is reported about every 0.5 s. Frame
                    // updates happen on every tick.
                    if (frameNum % 15 == 0) // updates every 15 frames.
                    {
                        viewabilityEventGenerator.onScroll(location[0], location[1], YMPlacementView.this.getHeight(), screenHeight);
                    }
                    frameListener.onScrollPosition(location[1], screenHeight);

                    try {
                        // about 30 frames per second
                        Thread.sleep(33);
                    } catch (InterruptedException e) {
                        // An interrupt does not stop the loop; only visible turning false does.
                        ;
                    }

                }

            }

        }.start();
    }

    /*
        Called with the template XML and the placement data once they are available.
     */
    public void handleTemplateData(String xml, PlacementData data) {

        // With null data nothing is shown and the delegate is not called. Exceptions here are
        // logged and reported to the delegate as a failure.
        PlacementView ymPlacement = null;

        if (data != null) {

            ymPlacement = new PlacementView(placementId, this);
            XmlPullParser parser = Xml.newPullParser();
            try {
                YMLogger.i("YMView", "11 - Handling received template data");

                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(new StringReader(xml));

                // Must be set before showAd, which switches on it, and before any animation thread
                // reads it.
                this.adType = data.getCreativeFormatId();

                // Load the Placement Configuration into the placement
                JSONObject placementJson = new JSONObject(data.getRawResponse());

                ymPlacement.load(placementJson, this, parser, this.getContext(), DisplayInfo.getInstance().getDensity());

                showAd(data.getPlacementViewId(), data.getPlacementViewTime() + "", ymPlacement, null);

            } catch (XmlPullParserException e) {
                YMLogger.e("YMView", "Error parsing template XML", e);
                onYMViewError("Error parsing template XML");
            } catch (JSONException e) {
                // this catch block is for any JSON exceptions.
                YMLogger.e("YMView", "Error creating JSON from response string", e);
                onYMViewError("Error creating JSON from response string");
            } catch (Exception e) {
                // this catch block is to handle any remaining exceptions as we find them.
                YMLogger.e("YMView", "Error creating the view in YMPlacement", e);
                onYMViewError("Error creating the view in YMPlacement");
            }
        }
    }

    public void onYMViewError(final String description) {
        if (delegate != null) {
            // Posted so the delegate is called on the UI thread, as YMViewDelegate promises.
            post(new Runnable() {
                @Override
                public void run() {
                    YMException exception = new YMException(description);
                    delegate.adDisplayFailed(YMPlacementView.this, exception);
                }
            });
        }
    }
}
