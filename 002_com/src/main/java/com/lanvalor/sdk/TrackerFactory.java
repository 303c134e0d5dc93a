/*
 * Chooses the tracker for a placement by format id. Ids 14, 15 and 16, the animated formats, get a
 * TrackingScrollHandler that also reports scroll reversals using the scroller ids. Every other id
 * gets a plain PlacementTracker, and the scroller ids are ignored.
 */
package com.lanvalor.sdk;

/**
 * Used to create a PlacementTracker subclass for different formats
 */
class TrackerFactory {
    
    public TrackerFactory() {
    }
    
    PlacementTracker create(int formatId, String placementId, String placementViewId, String placementViewTime, String scrollerPlacementId, int scrollerPlacementViewId){
        switch(formatId) {
            case 0x0E: // Sprite
            case 0x0F: // Half-Scroller
            case 0x10: // Full-Scroller
                return new TrackingScrollHandler(placementId, placementViewId, placementViewTime, scrollerPlacementId, scrollerPlacementViewId);
            default:
                return new PlacementTracker(placementId, placementViewId, placementViewTime);
        }
    }
}
