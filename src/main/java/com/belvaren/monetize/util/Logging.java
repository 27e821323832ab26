/*
 * Writes debug messages under a fixed tag, but only when isDBG returns true; subclasses can
 * override isDBG.
 */
package com.belvaren.monetize.util;

import android.util.Log;

public class Logging {

    private final String tag;

    public Logging(String tag) {
        this.tag = tag;
    }

    protected boolean isDBG() {
        return false;
    }

    public void log(String message) {
        if (isDBG()) {
            Log.d(tag, message);
        }
    }
}
