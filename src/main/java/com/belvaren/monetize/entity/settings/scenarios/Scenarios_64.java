/*
 * Copies one scenario's JSON into a fixed array of method names and a service number when it is
 * built, so later reads never touch the JSON.
 */
package com.belvaren.monetize.entity.settings.scenarios;

import org.json.JSONArray;
import org.json.JSONObject;

/** One scenario of the settings: the pay methods it offers and the SMS service number. */
public class Scenarios_64 {

    public static final String METHOD_SMS = "SMS";
    public static final String METHOD_AOC = "AOC";

    private final String[] methods;
    private final String serviceNumber;

    /**
     * The "methods" array is required: without it optJSONArray returns null and the constructor
     * throws.
     */
    public Scenarios_64(JSONObject json) {
        JSONArray array = json.optJSONArray("methods");
        methods = new String[array.length()];
        for (int i = 0; i < methods.length; i++) {
            methods[i] = array.optString(i);
        }
        // A missing service number reads as an empty string.
        serviceNumber = json.optString("serviceNumber");
    }

    public String[] getMethods() {
        return methods;
    }

    public String getServiceNumber() {
        return serviceNumber;
    }
}
