package com.lanvalor.sdk.util;

import android.util.Log;

/**
 * Simple wrapper around Android Logger to introduce logging levels
 */
public class YMLogger {


    /**
     * Log Level for lanvalor logging
     */
    public enum LogLevel {
        /**
         * Levels compare by number: a message prints only when the current level is at least its
         * own, so None silences everything.
         */
        None(0),    //  No Lanvalor logs will show
        Error(1),   //  use to log unexpected errors
        Warn(2),    //  use to log warns that may affect external systems
        Info(3),    //  use to give a vague summarization of system progress
        Debug(4),   //  use to give developers more information about the system. Contains information that devs need to know
        Verbose(5); //  use to log all the things. Noisy


        private int level;
        LogLevel(int level) {
            this.level = level;
        }

        protected int getLevel() {
            return this.level;
        }
    }


    /**
     * Starts at None, so nothing is logged until setLogLevel raises it.
     */
    private static LogLevel logLevel = LogLevel.None;

    /**
     * Sets the log level.
     */
    public static void setLogLevel(LogLevel l) {
        synchronized (YMLogger.class) {
            logLevel = l;
        }
    }

    /**
     * Get Current Log Level
     */
    public static LogLevel getLogLevel() {
        return logLevel;
    }


    /**
     * Log Error
     */
    public static void e(String tag, String msg) {
        // With the level at Warn (2) this check passes, while i, d and v return early.
        if(logLevel.getLevel() < LogLevel.Error.getLevel()) {
            return;
        }

        Log.e(tag, msg);
    }

    /**
     * Log Error with Exception
     */
    public static void e(String tag, String msg, Exception tr) {
        // tr must not be null, since printStackTrace is called on it directly.
        if(logLevel.getLevel() < LogLevel.Error.getLevel()) {
            return;
        }

        Log.e(tag, msg, tr);
        // Writes the trace again to standard error, besides logcat.
        tr.printStackTrace();
    }

    /**
     * Log Warning
     */
    public static void w(String tag, String msg) {
        if(logLevel.getLevel() < LogLevel.Warn.getLevel()) {
            return;
        }

        Log.w(tag, msg);
    }

    /**
     * Log Information
     */
    public static void i(String tag, String msg) {
        if(logLevel.getLevel() < LogLevel.Info.getLevel()) {
            return;
        }

        Log.i(tag, msg);
    }

    /**
     * Log Debug
     */
    public static void d(String tag, String msg) {
        if(logLevel.getLevel() < LogLevel.Debug.getLevel()) {
            return;
        }

        Log.d(tag, msg);
    }

    /**
     * Log Verbose
     */
    public static void v(String tag, String msg) {
        if(logLevel.getLevel() < LogLevel.Verbose.getLevel()) {
            return;
        }

        Log.v(tag, msg);
    }

}
