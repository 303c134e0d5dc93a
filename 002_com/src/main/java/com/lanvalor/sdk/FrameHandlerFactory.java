/*
 * Maps a numeric format id to the scroll listener that animates it: 14 crops sprite frames, 15
 * scrolls to half a frame's offset, 16 scrolls to the full offset, and any other id gets the
 * shared do-nothing listener.
 */
package com.lanvalor.sdk;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * Used to create a FrameScrollHandler subclass for different formats
 */
class FrameHandlerFactory {
    
    public FrameHandlerFactory() {
    }
    
    public ScrollPositionListener create(int formatId, Bitmap sBitmap, int numFrames, float confidenceThreshold, 
            boolean doReverse, ScrollView scrollView, ImageView spriteView, int scaledHeight){
        switch(formatId){
            // The bitmap and image view are used only by this case, and scaledHeight only by the
            // two scrolling cases.
            case 14:
                return new SpriteFrameScroller(numFrames, confidenceThreshold, 
                        doReverse, scrollView, sBitmap, spriteView);
            case 15:
                return new HalfScrollHandler(numFrames, confidenceThreshold, doReverse, scrollView, scaledHeight);
            case 16:
            	return new ScrollToHeightHandler(numFrames, confidenceThreshold, doReverse, scrollView, scaledHeight);
            default:
                return ScrollPositionListener.NO_OP;
        }
    }
}
