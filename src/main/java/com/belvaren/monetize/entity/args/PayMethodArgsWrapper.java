/*
 * Carries the scenario name between screens by writing it into a Bundle under one key and reading
 * it back. A fragment's argument bundle therefore rebuilds the same wrapper after re-creation.
 */
package com.belvaren.monetize.entity.args;

import android.os.Bundle;

/** The pay screen's arguments: the name of the scenario in the settings. */
public class PayMethodArgsWrapper {

    private static final String KEY_SCENARIOS = "scenarios";

    private final String scenarios;

    public PayMethodArgsWrapper(String scenarios) {
        this.scenarios = scenarios;
    }

    /**
     * A bundle without the key gives a null scenario name; a null bundle throws
     * NullPointerException.
     */
    public PayMethodArgsWrapper(Bundle bundle) {
        this(bundle.getString(KEY_SCENARIOS));
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SCENARIOS, scenarios);
        return bundle;
    }

    public String getScenarios() {
        return scenarios;
    }
}
