/*
 * Thin wrapper over android.util.Log that writes every message under the fixed tag "logger", and
 * asks isLoggable for the matching level first.
 */
package com.zennerex.kitty;

public class Log {

    public static final String LOGGER = "logger";

    public static void e(String msg) {
        // isLoggable uses the tag's configured level, which defaults to INFO, so d and v output
        // stays hidden unless that level is lowered for the "logger" tag.
        if (android.util.Log.isLoggable(LOGGER, android.util.Log.ERROR)) {
            android.util.Log.e(LOGGER, msg);
        }
    }

    public static void w(String msg) {
        if (android.util.Log.isLoggable(LOGGER, android.util.Log.WARN)) {
            android.util.Log.w(LOGGER, msg);
        }
    }

    public static void v(String msg) {
        if (android.util.Log.isLoggable(LOGGER, android.util.Log.VERBOSE)) {
            android.util.Log.v(LOGGER, msg);
        }
    }

    public static void d(String msg) {
        if (android.util.Log.isLoggable(LOGGER, android.util.Log.DEBUG)) {
            android.util.Log.d(LOGGER, msg);
        }
    }

    public static void i(String msg) {
        if (android.util.Log.isLoggable(LOGGER, android.util.Log.INFO)) {
            android.util.Log.i(LOGGER, msg);
        }
    }
}
