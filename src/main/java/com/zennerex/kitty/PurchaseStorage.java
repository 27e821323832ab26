/*
 * Persists a single purchased flag in a private SharedPreferences file, shared through a lazily
 * created instance bound to the application context.
 */
package com.zennerex.kitty;

import android.content.Context;
import android.content.SharedPreferences;

public class PurchaseStorage {

    private static final String KEY_PURCHASED = "purchase";

    private static PurchaseStorage purchaseStorage;

    public static PurchaseStorage getInstance(Context context) {
        if (purchaseStorage == null) {
            purchaseStorage = new PurchaseStorage(context.getApplicationContext());
        }
        return purchaseStorage;
    }

    private SharedPreferences preferences;

    public PurchaseStorage(Context context) {
        preferences = context.getSharedPreferences(PurchaseStorage.class.getName() + "_sp",
                Context.MODE_PRIVATE);
    }

    public void setPurchased(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_PURCHASED, value);
        // apply() writes to disk asynchronously, but isPurchased sees the new in-memory value at
        // once.
        editor.apply();
    }

    public boolean isPurchased() {
        // Defaults to false, so a fresh install is treated as unpaid.
        return preferences.getBoolean(KEY_PURCHASED, false);
    }
}
