package com.lanvalor.sdk;

import com.lanvalor.sdk.util.HttpHelper;

/**
 * Tracks the visibility of a placement while scrolling and sends view events
 *
 */
class PlacementTracker {
    /**
     * A placement counts as viewed once its top is above the bottom 5% of the visible height. In a
     * 1000 high view, that means y below 950.
     */
    protected float viewableRatio = 0.05f;
    private int lastY = 0;
    private long startTime = 0;
    
    private String placementId;
    private String placementViewId;
    private String placementViewTime;
    
    // each of these events is sent only once
    private boolean viewedSent = false;
    private boolean fullyVisibleSent = false;
    private boolean disappearSent = false;
    
    public PlacementTracker(String placementId, String placementViewId, String placementViewTime) {
        this.placementId = placementId;
        this.placementViewId = placementViewId;
        this.placementViewTime = placementViewTime;
    }
    
    /**
	 * Checks the vertical position of this placement and fires off events when 
	 * it is partially visible, completely visible and no longer viewable.
	 * @param x the x position of the owning scroll view
	 * @param y the y the position of the owning scroll view
	 * @param measuredHeight the measured height of this placement view
	 * @param scrollViewHeight the height of the visible scroll view
	 */
    public void onScroll(int x, int y, int measuredHeight, int scrollViewHeight) {
        // Fires once. It also sets startTime, which the later events report as their start.
        if (y >= 0 && y < (scrollViewHeight * (1 - viewableRatio)) && !viewedSent) {
        	viewedSent = true;
            startTime = System.currentTimeMillis();
            //Building link
            sendEvent("v", placementId, placementViewId, placementViewTime, x, y, startTime, startTime);
        }
        // Needs the whole placement inside the view: a 300 high placement in a 1000 high view
        // qualifies for y below 700. It fires only after viewed.
        if (y >= 0 && y < (scrollViewHeight - measuredHeight) && !fullyVisibleSent && viewedSent) {
        	fullyVisibleSent = true;
            long endTime = System.currentTimeMillis();
            sendEvent("fv", placementId, placementViewId, placementViewTime, x, y, startTime, endTime);
        }
        // Fires once when y goes from positive to negative after both earlier events. A previous y
        // of exactly 0 does not count.
        if (y < 0 && lastY > 0 && !disappearSent && fullyVisibleSent && viewedSent) {
        	disappearSent = true;
            long endTime = System.currentTimeMillis();
            sendEvent("d", placementId, placementViewId, placementViewTime, x, y, startTime, endTime);
        }
        // Recorded on every call, including calls that send nothing.
        lastY = y;
        
    }

    
    /**
     * Builds and sends out the tracker url for the specific event
     *
     * @param event_type of placement event to track
     * @param x position of the relative placement view
     * @param y position of the relative placement view
     * @param startTime of the placement event
     * @param endTime of the placement event
     */
	private void sendEvent(final String event_type, final String placementId, final String placementViewId, final String placementViewTime, final int x, final int y, final long startTime, final long endTime) {
        //Generate this tracker url
        final String event_url = buildEventUrl(event_type, placementId, placementViewId, placementViewTime, x, y, startTime, endTime);

        Runnable runner = new Runnable() {
    		@Override
    		public void run() {
    			HttpHelper.fetchUrl(event_url);
    		}
    	};
    	// Each event gets its own thread so onScroll never waits on the network.
    	new Thread(runner).start();
    }

    /**
     * Parameters follow ApiUrls.getEventUrl with no separator, so that URL must end where a query
     * parameter can begin.
     */
    private String buildEventUrl(String event_type, String placementId, String placementViewId, String placementViewTime, int x, int y, long startTime, long endTime) {
		StringBuilder url = new StringBuilder();
        url.append(ApiUrls.getEventUrl());
        url.append("type=");
        url.append(event_type);
        url.append("&y=");
        url.append(y);
        url.append("&x=");
        url.append(x);
        url.append("&pvid=");
        url.append(placementViewId);
        url.append("&plid=");
        url.append(placementId);
        url.append("&pvt=");
        url.append(placementViewTime);
        url.append("&url=");
        url.append("url");
        url.append("&stime=");
        url.append(startTime);
        url.append("&etime=");
        url.append(endTime);
		return url.toString();
	}
}
