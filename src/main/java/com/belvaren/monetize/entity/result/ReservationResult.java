/*
 * Rebuilds a reservation from a Bundle and writes it back under the same two keys. The same data
 * can therefore pass through intents and fragment arguments unchanged.
 */
package com.belvaren.monetize.entity.result;

import android.os.Bundle;

/** A reservation: its id and the text shown to the user. */
public class ReservationResult {

    private static final String KEY_ID = "id";
    private static final String KEY_TEXT = "text";

    private final String id;
    private final String text;

    public ReservationResult(Bundle bundle) {
        id = bundle.getString(KEY_ID);
        // Missing text reads as an empty string, so the dialog always gets a non-null message; a
        // missing id stays null.
        text = bundle.getString(KEY_TEXT, "");
    }

    public String getText() {
        return text;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ID, id);
        bundle.putString(KEY_TEXT, text);
        return bundle;
    }
}
