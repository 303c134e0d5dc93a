/*
 * Keeps one shared copy of the display's pixel size, density and orientation, read from a
 * Context's resources. init stores the context, fills the fields and registers with
 * SystemReceiver, whose configuration broadcasts re-run the same read. The getters return zeros
 * until init has been called.
 */
package com.lanvalor.sdk;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Used to store information about the current display
 */
public class DisplayInfo implements ConfigChangeListener {
    public static DisplayInfo instance;
    
    private volatile int heightPixels;
    private volatile int widthPixels;
    private volatile int orientation;
    private volatile float density;

    private Context ctx;

    private DisplayInfo() {
    }

    public static synchronized DisplayInfo getInstance() {
        if (instance == null) {
            instance = new DisplayInfo();
        }
        return instance;
    }

    public void init(Context ctx) {
        this.ctx = ctx;
        updateDisplayMetrics();
        SystemReceiver.addListener(this);
    }

    public int getHeightPixels() {
        return heightPixels;
    }

    public int getWidthPixels() {
        return widthPixels;
    }

    public int getOrientation() {
        return orientation;
    }

    public float getDensity() {
        return density;
    }

    public int dpToPx(int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: with density 1.5, 3 dp gives
        // 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (dp * density + 0.5f);
    }

    @Override
    public void onConfigurationChanged() {
        updateDisplayMetrics();
    }

    private void updateDisplayMetrics() {
        // Throws a NullPointerException if init has not supplied a context.
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        heightPixels = dm.heightPixels;
        widthPixels = dm.widthPixels;
        density = dm.density;
        orientation = ctx.getResources().getConfiguration().orientation;
    }
}
