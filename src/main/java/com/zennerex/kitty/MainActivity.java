/*
 * Entry activity that sends a "start" analytics event and then routes the user. While the stored
 * trial time is under the limit, it starts the timer service and the game. After that, it opens
 * the payment screen, or the game if a purchase is stored. close() relaunches this activity with
 * an extra that makes it finish at once.
 */
package com.zennerex.kitty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class MainActivity extends Activity {

    private static final String TAG = MainActivity.class.getName();

    private static final String EXTRA_CLOSE_ACTIVITY = TAG + ".EXTRA_CLOSE_ACTIVITY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Track "start"

        final String gaId = Configuration.getInstance(this).getGaId();
        // The event is sent on every onCreate, including the relaunch made by close().
        if (TextUtils.isEmpty(gaId)) {
            Log.d("Not found GA_ID!");
        } else {
            Log.d("google analytics=" + gaId);
            GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
            Tracker tracker = ga.getTracker(gaId);
            tracker.send(MapBuilder.createEvent("applicaton",
                    "start", "", 0L).build());
        }

        Intent intent = getIntent();
        boolean needClose = intent.getBooleanExtra(EXTRA_CLOSE_ACTIVITY, false);

        if (needClose) {
            finish();
        } else {
            // The trial check comes first, so a stored purchase is only consulted once the time is
            // used up. With no trial meta-data the limit is -1, and the trial counts as already
            // over.
            if (!UnlockService.isTimeExpected(getApplicationContext())) {
                UnlockService.runTimer(getApplicationContext());
                UnlockService.startGameActivity(getApplicationContext());
            } else {
                Log.d("start payment.");
                PurchaseStorage storage = PurchaseStorage.getInstance(getApplicationContext());
                if (!storage.isPurchased()) {
                    PaymentActivity.start(getApplicationContext());
                } else {
                    Log.d("purchase completed.");
                    UnlockService.startGameActivity(getApplicationContext());
                }
            }
        }
    }

    public static void close(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_CLOSE_ACTIVITY, true);
        // CLEAR_TASK with NEW_TASK removes the task's activities, such as the payment screen,
        // before this one starts and finishes.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
