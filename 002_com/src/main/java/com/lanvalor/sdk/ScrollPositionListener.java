package com.lanvalor.sdk;

/**
 * Interface used to create handlers for scroll events
 * used to implement the scroll animated placements
 */
interface ScrollPositionListener {
    /**
     * Shared listener that ignores every position. FrameHandlerFactory returns it for unknown
     * formats.
     */
    ScrollPositionListener NO_OP = new ScrollPositionListener() {
        @Override
        public void onScrollPosition(int y, int displayHeight) {
            // do nothing
        }
    };
    
    void onScrollPosition(int y, int displayHeight);
}
