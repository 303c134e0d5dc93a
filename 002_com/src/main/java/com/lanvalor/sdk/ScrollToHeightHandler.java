package com.lanvalor.sdk;

import android.widget.ScrollView;

/**
 * The ScrollHandler for the Full Scroller.
 * It smoothly scrolls to a vertical position in a scrollview relative to the current frame.
 *
 */
class ScrollToHeightHandler extends FrameScrollHandler{

	private int scaledHeight;
    
    public ScrollToHeightHandler(int numFrames, float confidenceThreshold, boolean doReverse, ScrollView scrollView, int inScaledHeight) {
        super(numFrames, confidenceThreshold, doReverse, scrollView);
        scaledHeight = inScaledHeight;
    }
    
    @Override
    void showFrame(final int frameNum, int totalNumFrames, ScrollView scrollView) {   	
    	// Scrolls in proportion to the frame index. With scaledHeight 900 and 10 frames, frame 4
    	// goes to 360. The last index, 9, stops at 810, short of the full height.
    	int scrollTo = (int) ((scaledHeight * (float)frameNum)/(float)totalNumFrames);
    	scrollView.smoothScrollTo(0, scrollTo);
    }

}
