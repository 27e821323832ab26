/*
 * Wraps the platform SubscriptionManager to report how many SIM subscriptions are active. It also
 * finds the active subscription that the default SMS subscription id points to.
 */
package com.belvaren.monetize.util;

import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

public class ServiceUtils {

    private final SubscriptionManager subscriptionManager;

    public ServiceUtils(Context context) {
        subscriptionManager = SubscriptionManager.from(context);
    }

    public int getSIMCount() {
        return subscriptionManager.getActiveSubscriptionInfoCount();
    }

    /** The active subscription of the default SMS SIM, or null. */
    public SubscriptionInfo getSubscriptionInfo() {
        // Gives null when the default SMS id matches no active subscription.
        return subscriptionManager.getActiveSubscriptionInfo(SmsManager.getDefaultSmsSubscriptionId());
    }
}
