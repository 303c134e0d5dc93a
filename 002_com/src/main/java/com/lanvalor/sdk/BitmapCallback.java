/*
 * Callback through which a bitmap load hands back its result, which may be null.
 */
package com.lanvalor.sdk;

import android.graphics.Bitmap;

interface BitmapCallback {
    void onBitmapLoaded(Bitmap bitmap);
}
