/*
 * Drives MonetizePayActivity under Robolectric through its static entry points. Each show call
 * starts the activity with an intent, open() builds the screen from that intent, and clicks are
 * followed by idling the main looper. A receiver registered before every test collects the
 * screen's local broadcasts, so assertions can check their action and extra. The tests cover each
 * stage's dialog, switching stages on a running screen, the confirm and AOC answers, finishing
 * versus showing progress, unknown scenarios, reservation start, closing, and the SIM line.
 */
package com.belvaren.monetize.view;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SubscriptionManager;

import com.belvaren.monetize.core.SystemEventType;
import com.belvaren.monetize.entity.args.PayMethodArgsWrapper;
import com.belvaren.monetize.entity.result.ReservationResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static com.belvaren.monetize.view.MonetizePayActivity.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MonetizePayActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The test settings must hold scenario "64" with SMS first, AOC second and service number
     * 7726; later tests depend on that order and number.
     */
    private final PayMethodArgsWrapper args = new PayMethodArgsWrapper("64");
    /**
     * Filled by the receiver in arrival order; assertAnswer takes entries from the front.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void listen() {
        // Clears the cached LocalBroadcastManager so receivers from an earlier test, bound to an
        // older application, don't linger.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Only these three actions are captured; any other broadcast from the screen is ignored.
        IntentFilter filter = new IntentFilter(ACTION_CONFIRM_DIALOG_USER);
        filter.addAction(ACTION_AOC_USER);
        filter.addAction("ACTION_TRANSACTION_START");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    private static void idle() {
        // Runs work posted to the paused main looper, so fragment transactions and dialog show and
        // dismiss take effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the pay screen from the intent that the last static call asked for. */
    private ActivityController<MonetizePayActivity> open() {
        // The static show helpers only start an activity; this turns that recorded intent into a
        // created and resumed screen. Each call consumes one started intent, so call it once per
        // show call.
        ActivityController<MonetizePayActivity> screen = Robolectric.buildActivity(
                MonetizePayActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        idle();
        return screen;
    }

    private static void click(int id) {
        // Clicks inside the most recently shown dialog, so call it only after the target dialog is
        // up.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    private static void assertShown(ActivityController<MonetizePayActivity> screen, String tag) {
        // Looks the fragment up by tag, so these strings must match the activity's tags; a missing
        // fragment throws NullPointerException on the next line.
        DialogFragment fragment = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(tag, fragment.getDialog().isShowing());
        // The screen must also still be running while it shows the stage.
        assertFalse(tag, screen.get().isFinishing());
    }

    private void assertAnswer(int button, String action, String extra, SystemEventType answer) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(button);
        // Takes the oldest broadcast, so each click must add exactly one captured broadcast; an
        // empty list throws here.
        Intent sent = broadcasts.remove(0);
        assertEquals(action, sent.getAction());
        // The answer travels as the enum constant's name string.
        assertEquals(answer.name(), sent.getStringExtra(extra));
        // The dialog captured before the click must be gone, proving that the button dismisses it.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void eachStageShowsItsDialog() {
        // Each show call followed by open builds a new screen, so one stage's state doesn't carry
        // into the next.
        showChoosePayMethodDialog(app, args);
        assertShown(open(), "ChooseFragment");
        showAokDialog(app, args);
        assertShown(open(), "AokFragment");
        showConfirmDialog(app, args, "7726");
        assertShown(open(), "ConfirmFragment");
        // A null reservation must still lead to the reservation stage.
        showReservationDialog(app, args, null);
        assertShown(open(), "ReservationFragment");
        showProgressDialog(app, args);
        assertShown(open(), "ProgressPayFragment");
    }

    @Test
    public void reservationAndConfirmStagesEachShowTheirOwnDialog() {
        showConfirmDialog(app, args, "7726");
        ActivityController<MonetizePayActivity> screen = open();
        // A second show call on a running screen is delivered through newIntent, and its stage's
        // dialog must replace the one already shown.
        showReservationDialog(app, args, null);
        screen.newIntent(shadowOf(app).getNextStartedActivity());
        idle();
        assertShown(screen, "ReservationFragment");
        // Switching back checks that the change works in both directions.
        showConfirmDialog(app, args, "7726");
        screen.newIntent(shadowOf(app).getNextStartedActivity());
        idle();
        assertShown(screen, "ConfirmFragment");
    }

    @Test
    public void confirmAndAokButtonsBroadcastTheAnswerAndDismiss() {
        // A fresh screen for each answer, because every answer dismisses its dialog.
        showConfirmDialog(app, args, "7726");
        open();
        assertAnswer(ID_BUTTON_CONFIRM_DIALOG_CONFIRM, ACTION_CONFIRM_DIALOG_USER, EXTRA_CONFIRM_DIALOG_USER,
                SystemEventType.UI_CONFIRM_PAY_DIALOG_USER_CONFIRM);
        showConfirmDialog(app, args, "7726");
        open();
        assertAnswer(ID_BUTTON_CONFIRM_DIALOG_CANCEL, ACTION_CONFIRM_DIALOG_USER, EXTRA_CONFIRM_DIALOG_USER,
                SystemEventType.UI_CONFIRM_PAY_DIALOG_USER_CANCEL);
        showAokDialog(app, args);
        open();
        assertAnswer(ID_BUTTON_AOK_CONFIRM, ACTION_AOC_USER, EXTRA_AOC_USER, SystemEventType.UI_AOC_USER_CONFIRM);
        showAokDialog(app, args);
        open();
        assertAnswer(ID_BUTTON_AOK_CANCEL, ACTION_AOC_USER, EXTRA_AOC_USER, SystemEventType.UI_AOC_USER_CANCEL);
    }

    @Test
    public void answerFinishesInBackgroundModeAndShowsProgressOtherwise() {
        showConfirmDialog(app, args, "7726");
        ActivityController<MonetizePayActivity> screen = open();
        // The three-argument call runs in background mode, so answering finishes the screen.
        click(ID_BUTTON_CONFIRM_DIALOG_CONFIRM);
        assertTrue(screen.get().isFinishing());

        // Passing false turns background mode off, so the screen stays open and shows the progress
        // stage instead.
        showConfirmDialog(app, args, "7726", false);
        screen = open();
        click(ID_BUTTON_CONFIRM_DIALOG_CONFIRM);
        assertShown(screen, "ProgressPayFragment");
    }

    @Test
    public void unknownScenarioFinishes() {
        // A scenario name absent from the settings must finish the screen instead of showing a
        // dialog.
        showChoosePayMethodDialog(app, new PayMethodArgsWrapper("unknown"));
        assertTrue(open().get().isFinishing());
    }

    @Test
    public void choosingAMethodOpensItsStage() {
        showChoosePayMethodDialog(app, args);
        ActivityController<MonetizePayActivity> screen = open();
        // Button 1 is the scenario's first method, SMS, which asks for the confirm stage by
        // starting the activity again.
        click(1);
        // That new start reaches the running screen as a new intent.
        screen.newIntent(shadowOf(app).getNextStartedActivity());
        idle();
        assertShown(screen, "ConfirmFragment");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirm message must include the scenario's service number.
        assertTrue(shadowOf(confirm).getMessage().toString().contains("SMS to 7726"));

        showChoosePayMethodDialog(app, args);
        open();
        // Button 2 is AOC; only the stage requested in the started intent is checked, with 0
        // meaning the extra is absent.
        click(2);
        assertEquals(STATE_AOK, shadowOf(app).getNextStartedActivity().getIntExtra(EXTRA_STAGE_STATE, 0));
    }

    @Test
    public void startingTheReservationBroadcastsItsDataAndFinishes() {
        // Uses the same keys that ReservationResult reads, id and text.
        Bundle data = new Bundle();
        data.putString("id", "r-1");
        data.putString("text", "Reserved");
        showReservationDialog(app, args, new ReservationResult(data));
        ActivityController<MonetizePayActivity> screen = open();
        click(android.R.id.button1);
        Intent sent = broadcasts.get(0);
        assertEquals("ACTION_TRANSACTION_START", sent.getAction());
        // The reservation bundle is forwarded under the same extra name the fragment reads from
        // intents.
        assertEquals("r-1", sent.getBundleExtra("EXTRA_RESERVATION_DATA").getString("id"));
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void closeActivityFinishesTheRunningScreen() {
        showProgressDialog(app, args);
        ActivityController<MonetizePayActivity> screen = open();
        // closeActivity also works by starting the activity, so the close request reaches the open
        // screen as a new intent.
        closeActivity(app);
        screen.newIntent(shadowOf(app).getNextStartedActivity());
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void formatSIMTextAddsTheSimLineOnlyWithTwoSims() {
        // Robolectric's SubscriptionManager shadow supplies the SIM list that formatSIMText sees.
        ShadowSubscriptionManager subscriptions = shadowOf(app.getSystemService(SubscriptionManager.class));
        SubscriptionInfoBuilder sim = SubscriptionInfoBuilder.newBuilder();
        // Default SMS id 2 selects the "Beta" subscription in slot index 1.
        ShadowSmsManager.setDefaultSmsSubscriptionId(2);
        subscriptions.setActiveSubscriptionInfos(sim.setId(2).setSimSlotIndex(1).setDisplayName("Beta").buildSubscriptionInfo());
        // Expected to equal the "AokPay.Text" value in the test settings.
        String text = "The price is charged to your phone account.";
        // With one active SIM no SIM line is added, yet the result still begins with a newline.
        assertEquals("\n" + text, formatSIMText("AokPay.Text", app));

        subscriptions.setActiveSubscriptionInfos(sim.setId(1).setSimSlotIndex(0).setDisplayName("Alpha").buildSubscriptionInfo(),
                sim.setId(2).setSimSlotIndex(1).setDisplayName("Beta").buildSubscriptionInfo());
        // With two SIMs the line names the default SMS SIM as its slot index plus one, so index 1
        // becomes "SIM 2", followed by its display name.
        assertEquals("SIM 2: Beta\n" + text, formatSIMText("AokPay.Text", app));
    }
}
