package com.lanvalor.sdk.util;

/**
 * Clock that simply delegates to the System's current time in millis
 */
public class SystemClock implements Clock {
    @Override
    public long getTimeMillis() {
        // Wall-clock time, so it can jump when the device clock changes.
        return System.currentTimeMillis();
    }
}
