/*
 * Runs the SMS path end to end under Robolectric and prints each step, so the flow can be watched
 * without any assertion. It shows the order a caller needs. Register the receiver first, start the
 * choose stage and build the activity from the started intent. Then hand each later started intent
 * to the same screen with newIntent, and idle the main looper after every click.
 */
package com.belvaren.monetize.view;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.belvaren.monetize.entity.args.PayMethodArgsWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The pay screen's example: `mvn test -Dtest=PayScreenExample`. It opens the choose stage for the
 * settings' scenario "64", picks SMS, presses confirm and prints the broadcast that the screen sends.
 */
@RunWith(RobolectricTestRunner.class)
public class PayScreenExample {

    @Test
    public void example() {
        Application app = RuntimeEnvironment.getApplication();
        // Registered before the screen starts, so the confirm broadcast can't be missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Prints the action and the answer's name taken from the confirm extra.
                System.out.println("== broadcast " + intent.getAction() + " "
                        + intent.getStringExtra(MonetizePayActivity.EXTRA_CONFIRM_DIALOG_USER));
            }
        }, new IntentFilter(MonetizePayActivity.ACTION_CONFIRM_DIALOG_USER));

        MonetizePayActivity.showChoosePayMethodDialog(app, new PayMethodArgsWrapper("64"));
        ActivityController<MonetizePayActivity> screen = Robolectric.buildActivity(
                MonetizePayActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Idling makes the choose dialog actually show before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== choose stage, pressing SMS");
        // Id 1 is the first method of scenario "64", SMS.
        ShadowDialog.getLatestDialog().findViewById(1).performClick();

        // The SMS choice starts the activity again for the confirm stage; newIntent hands it to
        // the running screen instead of building a second one.
        screen.newIntent(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== confirm stage, pressing confirm");
        ShadowDialog.getLatestDialog().findViewById(MonetizePayActivity.ID_BUTTON_CONFIRM_DIALOG_CONFIRM).performClick();
        // Idling runs the click's posted work, which sends the broadcast that the receiver prints.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
