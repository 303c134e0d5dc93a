/*
 * Image button whose opacity follows how much of its full height is shown. Setting the bitmap also
 * removes the background and padding, so only the image is drawn. Opacity changes only after a
 * bitmap has been set.
 */
package com.lanvalor.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class YMWrapperContentView extends ImageButton {

    private Bitmap originalBitmap;

    public YMWrapperContentView(Context context) {
        super(context);
    }

    public YMWrapperContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YMWrapperContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOriginalBitmap(Bitmap bitmap) {
        originalBitmap = bitmap;
        setImageBitmap(bitmap);
        setBackgroundColor(Color.TRANSPARENT);
        setPadding(0, 0, 0, 0);

    }

    public void setVisibleProportion(int height, int maxHeight) {

        if (originalBitmap != null && height > 0) {

            // A height of 60 out of 120 gives an alpha of 0.5. Heights of 0 or less leave the
            // alpha unchanged.
            float proportionVisible = (float) height / (float) maxHeight;
            setAlpha(proportionVisible);
        }
    }

}
