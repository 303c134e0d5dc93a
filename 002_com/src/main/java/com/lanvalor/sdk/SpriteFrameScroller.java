package com.lanvalor.sdk;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ScrollView;

import java.util.HashMap;
import java.util.Map;

/**
 * ScrollHandler for the Sprite animation. This works by cropping and scaling the appropriate region from
 * the Sprite bitmap
 *
 */
class SpriteFrameScroller extends FrameScrollHandler{
    private Bitmap spriteBitmap;
    private ImageView spriteView;
    /**
     * Scaled frames keyed by frame index. Each frame is cropped and scaled once and then kept for
     * the life of this scroller.
     */
    private Map<Integer, Bitmap> frameCache = new HashMap<>();
    
    /**
     * Creates a scroller that shows frames cropped from the sprite bitmap
     */
    public SpriteFrameScroller(int numFrames, float confidenceThreshold, boolean doReverse, ScrollView scrollView,
            Bitmap spriteBitmap, ImageView spriteView) {
        super(numFrames, confidenceThreshold, doReverse, scrollView);
        this.spriteBitmap = spriteBitmap;
        this.spriteView = spriteView;
    }
    
    /* (non-Javadoc)
     * @see com.lanvalor.sdk.FrameScrollHandler#showFrame(int, int, android.widget.ScrollView)
     */
    @Override
    void showFrame(final int frame, int totalNumFrames, ScrollView scrollView) {
        // Example: a 1000 px high sprite with 10 frames gives frame 3 the band starting at y 300,
        // 100 px high.
        if (!frameCache.containsKey(frame)) {
        	/**
        	 * Frames are stacked vertically in the sprite bitmap, so the total height is
        	 * frame height * number of frames. Crop the region of this frame and scale it
        	 * to the scroll view.
        	 */
            Bitmap frameBitmap = Bitmap.createBitmap(spriteBitmap, 0, 
                    (spriteBitmap.getHeight() * frame) / totalNumFrames, 
                    spriteBitmap.getWidth(), 
                    spriteBitmap.getHeight() / totalNumFrames);
            
            // Scaled to the scroll view's size at first use. A cached frame keeps that size even
            // if the view is later resized.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(frameBitmap, scrollView.getWidth(), 
                    scrollView.getHeight(), true);
            frameCache.put(frame, scaledBitmap);
        }
        // image view should be drawn on UI thread.
        spriteView.setImageBitmap(frameCache.get(frame));

    }
}
