package com.lanvalor.sdk.util;

/**
 * Interface for an object that gives the current time in millis
 */
public interface Clock {
    /**
     * Returns the current time in milliseconds
     */
    long getTimeMillis();
}
