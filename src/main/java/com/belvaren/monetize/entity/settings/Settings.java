/*
 * Loads the JSON settings file from the app's assets once, keeps the parsed object in a static
 * field, and answers lookups into its "strings" and "scenarios" sections. The first call from any
 * context does the read; later calls reuse the cached object for the life of the process.
 */
package com.belvaren.monetize.entity.settings;

import android.content.Context;

import com.belvaren.monetize.entity.settings.scenarios.Scenarios_64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/** The SDK's settings, read once from assets/monetize_settings.json: its texts and scenarios. */
public class Settings {

    private static final String FILE_NAME = "monetize_settings.json";

    /**
     * Null until the first successful read; a failed read leaves it null, so the next call tries
     * again.
     */
    private static JSONObject settings;

    private static synchronized JSONObject get(Context context) {
        if (settings == null) {
            try (InputStream in = context.getAssets().open(FILE_NAME)) {
                // The "\\A" delimiter makes the Scanner return the whole stream as one token.
                settings = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            } catch (IOException | JSONException e) {
                // Unreadable or malformed settings fail with an unchecked exception instead of
                // yielding empty texts.
                throw new IllegalStateException("Can't read " + FILE_NAME, e);
            }
        }
        return settings;
    }

    public static String getString(String key, Context context) {
        // optString gives an empty string for an absent key; a missing "strings" section makes
        // this line throw NullPointerException.
        return get(context).optJSONObject("strings").optString(key);
    }

    /** The named scenario, or null when the settings have none by that name. */
    public static Scenarios_64 getScenariosItem(String name, Context context) {
        JSONObject scenario = get(context).optJSONObject("scenarios").optJSONObject(name);
        // The null result lets callers tell an unknown scenario from a known one.
        return scenario == null ? null : new Scenarios_64(scenario);
    }
}
