/*
 * Unchecked exception that wraps either a message or another throwable.
 */
package com.lanvalor.sdk;

public class YMException extends RuntimeException {

    public YMException(String detailMessage) {
        super(detailMessage);
    }

    public YMException(Throwable throwable) {
        super(throwable);
    }
}
