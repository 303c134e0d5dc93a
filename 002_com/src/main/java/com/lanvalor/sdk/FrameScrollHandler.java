package com.lanvalor.sdk;

import android.os.Handler;
import android.os.Looper;
import android.widget.ScrollView;

/**
 * This class is meant to be subclassed by the type of scroll handler that is required. It uses
 * the confidence threshold, number of frames, and whether it scrolls up or down to decide when to 
 * show the next frame.
 * 
 */
abstract class FrameScrollHandler implements ScrollPositionListener {
    /**
     * -1 matches no frame, so the first scroll report always shows a frame.
     */
    private int lastFrame = -1;
    private int totalFrames;
    private float workArea;
    private boolean inverse;
    private ScrollView scrollView;

    /**
     * @param numFrames total number of frames
     * @param confidenceThreshold scrolling range of the reel
     * @param doReverse whether the frames are shown in the usual order
     * @param scrollView the animated scroll view
     */
    public FrameScrollHandler(int numFrames, float confidenceThreshold, boolean doReverse, ScrollView scrollView) {
        totalFrames = numFrames;
        workArea = confidenceThreshold;
        inverse = doReverse;
        this.scrollView = scrollView;
    }

    // Bitmap and ImageView are not thread safe, so frames are shown one at a time on the UI thread.
    abstract void showFrame(final int frame, int totalNumFrames, final ScrollView scrollView);

    @Override
    public void onScrollPosition(int y, int displayHeight) {
    	final int nextFrame = computeFrame(y, totalFrames, workArea, scrollView, displayHeight, inverse);
        
    	// Posts only when the frame changes, so scroll reports within one frame cause no redraw.
    	if (lastFrame != nextFrame) {
    		lastFrame = nextFrame;
    		// showFrame always runs on the main looper, whatever thread reports the scroll.
    		new Handler(Looper.getMainLooper()).post(new Runnable() {
    			public void run() {
    				showFrame(nextFrame, totalFrames, scrollView);
    			}
    		});
    	}
    }

    /**
     * Computes the frame to show for the current scroll position.
     *
     * @param scrollY scroll poistion
     * @param numberOfFrames total number of frames
     * @param confidence threshold scrolling range of the reel
     * @param view for scrolling and obtaing scrollview variables
     * @param availableHeight of the screen (in px)
     * @param isDown true in usual orientation, false if showing frames in reverse order when scrolling down
     * @return the frame index
     */
    private int computeFrame(int scrollY, int numberOfFrames, float confidence, ScrollView view, int availableHeight, boolean isDown) {
        int frameNumUp = mapYToFrame(scrollY, numberOfFrames - 1, confidence, view.getHeight(), availableHeight);
        // Reverse order mirrors the index: with 10 frames, index 2 becomes 7.
        return isDown ? frameNumUp : numberOfFrames - 1 - frameNumUp;
    }

    /**
     * Convenience method that maps the screen Y value to a frame of the sprite animation.
     *
     * @param yPos of the animation trigger
     * @param numberOfFrames index of the last frame
     * @param confidence threshold scrolling range of the reel
     * @param triggerViewHeight of the animation trigger
     * @param availableHeight of the screen
     * @return the frame index, clamped to the valid range
     */
    private int mapYToFrame(int yPos, int numberOfFrames, float confidence, int triggerViewHeight, int availableHeight){
        // Maps the band from yMin to yMax linearly onto frames. Example: height 1000, confidence
        // 0.8, trigger 200 and 10 frames give yMin 200, yMax 600 and s 0.025, so y 400 shows frame
        // 5. Outside the band the result clamps to the first or last index.
        int yMin = (int) ((1f - confidence) * availableHeight);
        int yMax = (int) (confidence * availableHeight) - triggerViewHeight;
        float s = (float)(numberOfFrames+1) / (yMax - yMin);
        float b = -s * yMin;
        int nearestFrame = (int) (s * yPos + b);
        if(nearestFrame < 0) nearestFrame = 0;
        if(nearestFrame > numberOfFrames) nearestFrame = numberOfFrames;
        return nearestFrame;
    }


}
