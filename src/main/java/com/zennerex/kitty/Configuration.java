/*
 * Reads the tariff group name, trial length and analytics id once from the app's manifest
 * meta-data and holds them in one process-wide instance. Callers go through getInstance, which
 * builds the instance on first use, so the context passed to later calls is ignored.
 */
package com.zennerex.kitty;

import android.content.Context;
import android.support.annotation.NonNull;

public class Configuration {

    private static final String META_TARIFF_GROUP_NAME = "net.game.trial.TARIFF_GROUP_NAME";
    private static final String META_TRIAL_TIME_MILLIS = "net.game.trial.TRIAL_TIME_MILLIS";
    private static final String META_GA_ID = "net.game.trial.GA_ID";

    private static volatile Configuration instance;

    public static synchronized Configuration getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (Configuration.class) {
                if (instance == null) {
                    instance = new Configuration(context);
                }
            }
        }
        return instance;
    }

    private String tariffGroupName;
    private long trialTimeMillis;
    private String gaId;

    @Override
    public String toString() {
        return "Configuration{" +
                ", tariffGroupName='" + tariffGroupName + '\'' +
                ", trialTimeMillis=" + trialTimeMillis +
                ", gaId='" + gaId + '\'' +
                '}';
    }

    private Configuration(@NonNull Context context) {
        Context ctx = context.getApplicationContext();
        tariffGroupName = ManifestHelper.getStringMetaData(ctx, META_TARIFF_GROUP_NAME, "");
        // Missing meta-data gives -1. The value is read as an int and widened to long, so the
        // trial can be at most 2147483647 ms, about 24.8 days.
        trialTimeMillis = ManifestHelper.getIntMetaData(ctx, META_TRIAL_TIME_MILLIS, -1);
        // An empty id here makes MainActivity skip analytics tracking.
        gaId = ManifestHelper.getStringMetaData(ctx, META_GA_ID, "");
    }

    public String getTariffGroupName() {
        return tariffGroupName;
    }

    public long getTrialTimeMillis() {
        return trialTimeMillis;
    }

    public String getGaId() {
        return gaId;
    }
}
