package com.lanvalor.sdk;

import android.widget.ScrollView;

/**
 * The ScrollHandler of the Half Scroller Wizard
 *
 */
class HalfScrollHandler extends FrameScrollHandler{

    private int scaledHeight;

    public HalfScrollHandler(int numFrames, float confidenceThreshold, boolean doReverse, ScrollView scrollView, int inScaledHeight) {
        super(numFrames, confidenceThreshold, doReverse, scrollView);
        scaledHeight = inScaledHeight;
    }

    @Override
    void showFrame(final int frameNum, int totalNumFrames, ScrollView scrollView) {
        // Half the distance ScrollToHeightHandler uses. With scaledHeight 900 and 10 frames, frame
        // 4 scrolls to 180.
        int scrollTo = (int) ((scaledHeight * (float) frameNum)/(float) totalNumFrames);
        //Scroll the scrollview to half of the frame's position
        scrollView.smoothScrollTo(0, scrollTo/2);
    }
}
