/*
 * Adds engagement reporting to the base view tracking. Each scroll first runs the base visible,
 * fully visible and disappear checks, then compares the new y with the last two recorded positions
 * to detect a change of direction. Each reversal at a non-negative y, up to
 * AdConfig.maxVertScrollTrackCnt of them, sends an eng event on a new thread.
 */
package com.lanvalor.sdk;

import com.lanvalor.sdk.util.HttpHelper;

/**
 * Extends PlacementTracker to also send an event when the scroll direction changes,
 * used for the animated placements.
 *
 */
class TrackingScrollHandler extends PlacementTracker {
    /**
     * Holds the previous and the latest y. Both start at zero, so the first delta is zero and the
     * first call can never report a reversal.
     */
    private int[] yHistory = new int[] {0,0};

    private int eventCount = 0;
    private String scrollerPlacementId = null;
    private int scrollerPlacementViewId = 0;
    
    public TrackingScrollHandler(String placementId, String placementViewId, String placementViewTime, String scrollerPlacementId, int scrollerPlacementViewId) {
        super(placementId, placementViewId, placementViewTime);
        this.scrollerPlacementId = scrollerPlacementId;
        this.scrollerPlacementViewId = scrollerPlacementViewId;
    }

    @Override
    public void onScroll(int x, int y, int measuredHeight, int scrollViewHeight) {
        super.onScroll(x, y, measuredHeight, scrollViewHeight);
        // A negative product means the last two deltas have opposite signs: history {10, 30} and y
        // = 20 give 20 * -10 = -200, a reversal with direction 1. A zero delta on either side
        // never counts.
        if(y >= 0 && ((yHistory[1]-yHistory[0])*(y-yHistory[1])) < 0){
            // The post-increment compares the count before raising it, so a limit of 3 lets the
            // first three reversals through, and the count keeps rising on later ones.
            if(eventCount++ < AdConfig.maxVertScrollTrackCnt) {
                // "di" is the direction of the scroll: 0 when y grew since the last event, otherwise 1
                final int direction = (y - yHistory[1]) > 0 ? 0 : 1;
                new Thread() {
                      public void run() {                     
	      	      	      	// The time here is in seconds, where the base tracker sends
	      	      	      	// milliseconds.
	      	      	      	long currentTime = System.currentTimeMillis()/1000;
	      	      	      	StringBuilder url = new StringBuilder();
	      	                url.append(ApiUrls.getEventUrl());
	      	                
	      	                url.append("type=eng");
	      	                url.append("&stime=");
	      	                url.append(currentTime);
	      	                url.append("&etime=");
	      	                url.append(currentTime);
	      	                url.append("&pvid=");
	      	                url.append(scrollerPlacementViewId);
	      	                url.append("&plid=");
	      	                url.append(scrollerPlacementId);
	      	                url.append("&pvt=");
	      	                url.append(Integer.MAX_VALUE);
	      	                url.append("&y=");
	      	                url.append(y);
                            url.append("&x=");
                            url.append(x);
	      	                url.append("&di=");
                            url.append(direction);
	      	                // send viewability threshold for reference
	      	                url.append("&thd=");
	      	                url.append(viewableRatio);	  	      	                
                            // position relative to the visible height
                            url.append("&pt=");
                            // For y = 300 in a 1200 px scroll view this is 0.25.
                            url.append(((float)y) / ((float)scrollViewHeight));
                                	    			      	      	              
                            HttpHelper.fetchUrl(url.toString());
                      }
                  }.start();
            }
        }
        //Set the "history" for knowing the direction of the scroll.
        yHistory[0] = yHistory[1];
        // The history is updated after the check, and for negative y too, so the next call always
        // compares with the two most recent positions.
        yHistory[1] = y;
    }
}
