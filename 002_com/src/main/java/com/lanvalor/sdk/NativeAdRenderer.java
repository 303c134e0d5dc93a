/*
 * Fills a prepared ad layout from one native ad JSON object and wires up what a tap on the ad
 * does. The constructor does all the work in a fixed order: it fires the tracking pixels in the
 * background, sets label texts, binds buttons, reads the link settings, then applies optional
 * customizations through the placement. Views are found by mapping JSON tags to view ids through
 * the supplied lookup table. Every bound button shares one click handler. Depending on the link
 * type, that handler opens the tracker URL in a browser, or opens the app's store page and reports
 * the install. Button images download asynchronously and are styled once they arrive.
 */
package com.lanvalor.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvalor.sdk.util.HttpHelper;
import com.lanvalor.sdk.util.YMLogger;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class binds the data of a native ad response to the views of an ad layout.
 *
 * (1) Tracking pixels of the response are fired in the background.
 * (2) Labels and buttons of the response JSON are shown on the UI.
 * (3) Button images are downloaded via web requests outside of the UI thread.
 */
class NativeAdRenderer {
    /// <summary>
    /// The different kinds of payloads Lanvalor can deliver to the app.
    /// </summary>
    public enum  LinkType
    {
        /**
         * parseLinkType never returns Unknown, and nothing else in this class assigns it.
         */
        Unknown,
        AppInstallAd,
        WebAd,
        CallAd,
    }

    private final Context context;
    /**
     * The raw ad JSON; getConfigurables reads from it again on each call.
     */
    final JSONObject adData;
    final PlacementView placement;

    public final ViewGroup adView;
    /**
     * Set by readLinkSettings from actions.primary.tracker_url; used both as the web ad's landing
     * page and as the install tracking request.
     */
    private String trackerUrl;
    /**
     * Set in the constructor; handleClick switches on it at tap time.
     */
    private LinkType linkType;
    /**
     * Read from the configurables only for app install ads, otherwise stays null.
     */
    private String appStoreId;

    /**
     * The mapping of view id tags to actual view-ids in the active layout.
     */
    public HashMap<String, Integer> viewIds = null;

    /**
     * A missing required key makes org.json throw a JSONException, and construction fails. The
     * required keys are labels, buttons, configurables and actions.primary.tracker_url, plus
     * app_store_id for app install ads. By then tracking pixels may already be sent and some views
     * already changed.
     */
    public NativeAdRenderer(JSONObject adData, PlacementView placement, ViewGroup adView, HashMap<String, Integer> idsLookup,  Context appContext) throws Exception {
        this.context = appContext;
        this.adView = adView;
        this.adData = adData;
        this.placement = placement;
        this.viewIds = idsLookup;

        JSONArray tpi = null;
        if (adData.has("tpi")) {
            tpi = adData.getJSONArray("tpi");
            fireTrackingPixels(tpi);
        }

        // labels, buttons and configurables are required, unlike tpi and customizations, which are
        // checked with has first.
        JSONArray labels = adData.getJSONArray("labels");
        bindLabels(labels, idsLookup);

        JSONArray buttons = adData.getJSONArray("buttons");
        bindButtons(buttons, idsLookup);
        JSONObject configurables = adData.getJSONObject("configurables");
        // Link settings are read after the buttons are bound; the click handler reads linkType and
        // trackerUrl only when a tap happens, after the constructor has completed.
        readLinkSettings(adData, configurables);

        if (adData.has("customizations")) {
            //Apply customizations only if returned
            placement.applyCustomizations(adData.getJSONArray("customizations"), adView, appContext);
        }
    }

    /**
     * Throws JSONException if the key is absent, though the constructor already required it.
     */
    public JSONObject getConfigurables() throws JSONException {
        return adData.getJSONObject("configurables");
    }

    private void fireTrackingPixels(JSONArray tpi) throws JSONException {
        // Each pixel gets its own fire-and-forget AsyncTask; an item without a url key throws and
        // stops the loop, with earlier pixels already started.
        for (int i = 0; i < tpi.length(); i++) {
            JSONObject tpiItem = tpi.getJSONObject(i);
            final String tpiUrl = tpiItem.getString("url");

            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    return HttpHelper.fetchUrl(tpiUrl);
                }
            };

            task.execute();
        }
    }

    /**
     * This method injects the label texts received from the server into the matching TextView
     * as per the ids defined in the template.
     */
    private void bindLabels(JSONArray labels, HashMap<String, Integer> idsLookup) throws JSONException {
        for (int i = 0; i < labels.length(); i++) {
            JSONObject label = (JSONObject) labels.get(i);
            String labelTag = label.getString("tag");
            String labelText = label.getString("text");

            // A tag with no entry in the lookup is logged and skipped; the remaining labels are
            // still bound.
            Integer labelId = idsLookup.get(labelTag);
            if (labelId == null) {
                YMLogger.e("ymsdk", "**** Failed to find label view with id = "+ labelTag + " in the template.");
                continue;
            }

            try {
                // If the view is not a TextView the cast throws ClassCastException, which the
                // catch below logs.
                TextView labelView = (TextView)adView.findViewById(labelId);
                if (labelView == null) {
                    YMLogger.e("ymsdk", "**** Failed to find view id=" + labelTag + " in the view tree.");
                } else {
                    labelView.setText(labelText);
                }
            } catch (Exception ex) {
                YMLogger.e("ymsdk", "Expected view id=" + labelTag + " to be a label view.", ex);
            }
        }
    }

    /**
     * Binds received button data to the actual elements in the layout. This includes setting the button text or image
     * and adding clickable event handlers.
     */
    private void bindButtons(JSONArray buttons, HashMap<String, Integer> idsLookup) throws JSONException {
        for (int j = 0; j < buttons.length(); j++)
        {
            JSONObject button = (JSONObject)buttons.get(j);

            // A button without a tag is skipped, whereas a label without a tag throws from
            // getString and aborts construction.
            if (!button.has("tag")) {
                YMLogger.e("ymsdk", "Missing tag property for button in json response");
                continue;
            }

            String buttonTag = button.getString("tag");

            // An unmapped button tag is logged only at debug level, unlike an unmapped label.
            final Integer buttonId = idsLookup.get(buttonTag);
            if (buttonId == null) {
                YMLogger.d("ymsdk", "**** Failed to find button view with id=" + buttonTag + " in the template.");
                continue;
            }

            View buttonView = adView.findViewById(buttonId);
            if (buttonView == null) {
                YMLogger.e("ymsdk", "**** Failed to find button view with tag=" + buttonTag + " in ad view.");
                continue;
            }

            // Every button gets the same handler, so any of them triggers the ad's single
            // click-through action.
            buttonView.setClickable(true);
            buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YMLogger.d("ymsdk", "Ad tapped");
                    handleClick();
                }
            });

            // Neither ImageView nor TextView extends the other, so at most one of the two branches
            // below applies.
            if (buttonView instanceof TextView){
                TextView textView = (TextView) buttonView;

                if (button.has("text")) {
                    String txt = button.getString("text");
                    textView.setText(txt);
                    // Logs the code of the first character, or -1 for empty text.
                    YMLogger.i("ymsdk", "Button id " + buttonId + " text set to: " + txt + ". first char unicode: " + (txt.isEmpty() ? -1 : (int) txt.charAt(0)));
                }
            }

            if (buttonView instanceof ImageView) {
                //Make the button background transparent until the image has loaded
                buttonView.setBackgroundColor(Color.parseColor("#00ffffff"));
                // Either URL stays null when its key is absent; a null highlight URL selects the
                // tint press effect instead of a second image.
                String imageUrl = null, highlightImageUrl = null;
                if (button.has("imageurl")){
                     imageUrl = button.getString("imageurl");
                }

                if (button.has("himageurl")) {
                    highlightImageUrl = button.getString("himageurl");
                }

                ImageView imageView = (ImageView) buttonView;
                applyButtonImage(button, imageView, imageUrl, highlightImageUrl);
            }
        }
    }

    /**
     * Parses the ad payload and extracts settings related to the "click through" action of the ad artifact
     * (i.e. where to go to or what to do when the ad is clicked).
     */
    private void readLinkSettings(JSONObject adData, JSONObject configurables) throws JSONException {
        // A missing link_type defaults to WebAd, as does an unrecognised value in parseLinkType.
        if (configurables.has("link_type")) {
            linkType = parseLinkType(configurables.getString("link_type"));
        } else {
            linkType = LinkType.WebAd;
        }

        if (linkType == LinkType.AppInstallAd) {
            // getString throws if an app install ad lacks this key.
            appStoreId = configurables.getString("app_store_id");
        }

        JSONObject actions = adData.getJSONObject("actions");
        JSONObject primaryAction = actions.getJSONObject("primary");

        trackerUrl  = primaryAction.getString("tracker_url");
    }

    /**
     * Launches the android market app, or Google Play store (website) for a given android app.
     * Also notifies the lanvalor server that an install has started.
     */
    private void openAppStore()
    {
        // Uses the ad view's context, not the context passed to the constructor.
        final Context context = adView.getContext();
        // A purely numeric store id belongs to an iOS app
        boolean isIOSAppId = false;
        try {
            // An id that parses as an int, e.g. "123456", counts as iOS; a package name such as
            // "com.example.game" throws NumberFormatException and is treated as Android.
            Integer.parseInt(appStoreId);
            isIOSAppId = true;
        } catch (NumberFormatException ex) {
        }

        if (isIOSAppId)
        {
            YMLogger.i("ymsdk", "iOS App detected - ignoring tap.");
            return;
        }

        // Fall back to the Play store website when the market app can't be opened
        try {
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
            // Activity.
            final Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appStoreId));
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(marketIntent);
        } catch (Exception ex) {
            final Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appStoreId));
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(marketIntent);
        }

        // The install is reported once either intent has started; true is passed as
        // followRedirects, which trackInstall hands to setUseCache.
        trackInstall(null, true);
    }

    private void openWebsite()
    {
        Context context = adView.getContext();
        // The tracker URL doubles as the landing page; unlike the store intents, no new-task flag
        // is added.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.trackerUrl));
        context.startActivity(browserIntent);
    }

    private void handleClick()
    {
        // CallAd and Unknown fall to default, so a tap on such an ad does nothing.
        switch (this.linkType) {
            case WebAd:
                openWebsite();
                break;
            case AppInstallAd:
                openAppStore();
                break;
            default:
                break;
        }
    }

    //** Tells the server that an app install has started.
    private void trackInstall(final DownloadCallback delegate, boolean followRedirects)
    {
        // The wrapper always logs the outcome, then forwards response and error to the delegate if
        // one was given.
        DownloadTask urlTask = new DownloadTask(new DownloadCallback() {
            @Override
            public void onResult(String response, Exception ex) {
                YMLogger.d("ymsdk", "Called track url in the background: " + trackerUrl);
                if (ex != null) {
                    YMLogger.e("ymsdk", "Track app install error: " + ex.toString());
                } else {
                    YMLogger.d("ymsdk", "Response: " + response);
                }

                if (delegate != null) {
                    delegate.onResult(response, ex);
                }
            }
        });

        urlTask.setUseCache(followRedirects);
        // The request goes to the same tracker URL that openWebsite would open.
        urlTask.execute(this.trackerUrl);
    }

    /**
     * Starts an asynchronous download of button image assets and invokes the expected actions after loads complete.
     *
     * For the button image, we also apply rounded corners and a drop shadow to the skinned button.
     */
    private void applyButtonImage(final JSONObject buttonData, final ImageView button, final String imageUrl, final String highlightImageUrl) {
        // The normal image is fetched first; the highlight image, if any, is requested only from
        // inside this callback, after the normal image has arrived.
        BitmapDownloadTask task = new BitmapDownloadTask(new BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap normalStateImage) {
                // After a failed download the button keeps the transparent background set in
                // bindButtons.
                if (normalStateImage == null) {
                    return;
                }

                Bitmap normalStateBitmap = normalStateImage;
                // Scales only when the bitmap size differs and the button is laid out. E.g. a
                // 300x100 image on a 150x50 button becomes 150x50, while a button still at 0x0
                // keeps the original size and logs an error.
                if (normalStateBitmap.getWidth() != button.getWidth() || normalStateBitmap.getHeight() != button.getHeight())
                {
                    if (button.getWidth()>0 && button.getHeight()>0) {
                        //Scaling images at runtime = very bad idea
                        normalStateBitmap = Bitmap.createScaledBitmap(normalStateBitmap, button.getWidth(), button.getHeight(), true);
                        YMLogger.i("ymsdk", "WARNING - Button image scaled at runtime to: " + button.getWidth() + "x" + button.getHeight() + " px");
                        YMLogger.i("ymsdk", "Button original image size: " + normalStateImage.getWidth() + "x" + normalStateImage.getHeight() + " px");
                        YMLogger.i("ymsdk", "Expected YM ad server to return an url to a properly sized image. Scaling-down images in runtime is a bad idea.");
                    } else {
                        YMLogger.e("ymsdk", "buttonView height and width must be > 0");
                    }
                }

                YMLogger.i("ymsdk", "Final button image size: " + normalStateBitmap.getWidth() + "x" + normalStateBitmap.getHeight() + " px");

                button.setBackgroundColor(Color.TRANSPARENT);

                // Corner radius and shadow offset are 8 and 2 density units converted to pixels
                // and truncated. At density 2 that gives 16 px and 4 px; at 1.5 it gives 12 px and
                // 3 px.
                float scaleFactor = DisplayInfo.getInstance().getDensity();
                int cornerRadius = (int) (scaleFactor * 8);

                // Rounds the corners: an opaque round rect is drawn into a blank ARGB_8888 bitmap,
                // then the image is drawn with SRC_IN. Only pixels inside the round rect take the
                // image, so the corners stay transparent.
                Bitmap bitmap = Bitmap.createBitmap(normalStateBitmap.getWidth(), normalStateBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                Rect rect = new Rect(0, 0, normalStateBitmap.getWidth(), normalStateBitmap.getHeight());
                RectF rectF = new RectF(rect);

                paint.setAntiAlias(true);
                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(normalStateBitmap, rect, rect, paint);
                Drawable image = new BitmapDrawable(YMSdk.getInstance().getAppContext().getResources(), bitmap);

                float r = cornerRadius;
                float[] outerR = new float[] { r, r, r, r, r, r, r, r };
                // All four gradient stops use this one colour, so the shadow is a flat grey fill
                // in the rounded shape.
                final int shadowColor = Color.parseColor("#FFC3C3C3");
                ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(outerR, null, null));
                shape.setShaderFactory(new ShapeDrawable.ShaderFactory() {
                    @Override
                    public Shader resize(int width, int height) {
                        return new LinearGradient(0, 0, 0, height, new int[] { shadowColor, shadowColor, shadowColor, shadowColor}, new float[] { 0, 0.5f, 0.5f, 1 }, Shader.TileMode.REPEAT);
                    }
                });

                // The shadow layer is inset at top and left and the image at right and bottom, so
                // the shadow shows as a strip along the bottom and right edges.
                LayerDrawable layers = new LayerDrawable(new Drawable[] { shape, image });
                layers.setLayerInset(0, (int) (2 * scaleFactor), (int) (2 * scaleFactor), 0, 0);
                layers.setLayerInset(1, 0, 0, (int) (2 * scaleFactor), (int) (2 * scaleFactor));
                // The styled image becomes the background, leaving the ImageView's own image slot
                // free for the pressed-state drawable.
                button.setBackgroundDrawable(layers);

                final Bitmap normalStateFinal = normalStateBitmap;

                if (highlightImageUrl == null) {
                    addPressEffect(button);

                } else {
                    BitmapDownloadTask task = new BitmapDownloadTask(new BitmapCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap highlightStateImage) {
                            // The state list uses the scaled but unrounded normal bitmap.
                            Drawable normalStateDrawable = new BitmapDrawable(context.getResources(), normalStateFinal);
                            Drawable highlightStateDrawable = new BitmapDrawable(context.getResources(), highlightStateImage);

                            StateListDrawable states = new StateListDrawable();
                            // The pressed entry must come first: StateListDrawable picks the first
                            // matching entry, and an empty state set matches every state.
                            states.addState(new int[] { android.R.attr.state_pressed }, highlightStateDrawable);
                            states.addState(new int[] {}, normalStateDrawable);

                            button.setImageDrawable(states);
                        }
                    });

                    task.execute(highlightImageUrl);
                }

            }
        });

        task.execute(imageUrl);
    }

    /**
     * Matching is exact and case-sensitive, so e.g. "Website" falls back to WebAd; a null argument
     * throws NullPointerException in the string switch.
     */
    private static LinkType parseLinkType(String linkType) {
        switch (linkType) {
            case "application":
                return LinkType.AppInstallAd;
            case "website":
                return LinkType.WebAd;
            case "call":
                return LinkType.CallAd;
        }

        return LinkType.WebAd; //default
    }

    /**
     * Sets a grey tint effect upon press.
     * @param button the button which this method operates on.
     */
    private static void addPressEffect(ImageView button) {
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only down, up and cancel are handled; move events leave the tint as it is.
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN: {
                        ImageView view = (ImageView)v;
                        //tint the image grey while pressed
                        view.setColorFilter(new LightingColorFilter(0xFFCCCCCC, 0));
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        ImageView view = (ImageView)v;
                        //clear the tint
                        view.clearColorFilter();
                        v.invalidate();
                        break;
                    }
                }

                // Returning false leaves the event unconsumed, so the view's own touch handling
                // runs and the click listener from bindButtons still fires.
                return false;
            }
        });
    }
}
