/*
 * Stores the accumulated trial time in milliseconds under one key, in a private SharedPreferences
 * file named from the package and class, through a lazily created shared instance.
 */
package com.zennerex.kitty;

import android.content.Context;
import android.content.SharedPreferences;

public class UnlockStorage {

    private static final String KEY_TIME = "time";

    private static UnlockStorage unlockStorage;

    public static UnlockStorage getInstance(Context context) {
        if (unlockStorage == null) {
            unlockStorage = new UnlockStorage(context.getApplicationContext());
        }
        return unlockStorage;
    }

    private SharedPreferences preferences;

    public UnlockStorage(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName()
                + "_" + UnlockStorage.class.getName(), Context.MODE_PRIVATE);
    }

    public void setTime(long value) {
        preferences.edit().putLong(KEY_TIME, value).apply();
    }

    public long getTime() {
        // Defaults to 0, so a fresh install starts with no trial time used.
        return preferences.getLong(KEY_TIME, 0);
    }
}
