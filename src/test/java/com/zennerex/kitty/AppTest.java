/*
 * Tests the trial app under Robolectric. MainActivity either starts the game together with the
 * unlock timer service or opens PaymentActivity, and the service adds elapsed seconds to the
 * stored play time. The payment answer then either stores the purchase and starts the game or
 * closes the app. Singletons are cleared before each test and billing is reset to a failed answer
 * after it. Time is driven by advancing the system clock and idling only the service's timer
 * looper.
 */
package com.zennerex.kitty;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belvaren.monetize.core.Monetization;
import com.belvaren.monetize.core.SystemEventType;
import com.google.analytics.tracking.android.Tracker;
import com.rovio.fusion.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Class name of the game activity that MainActivity launches once the trial or a purchase
     * allows it.
     */
    private static final String GAME = "com.rovio.fusion.App";

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<UnlockService> service;

    @Before
    public void resetSingletons() {
        // Static singletons would otherwise outlive a test and carry one test's time or purchase
        // into the next.
        ReflectionHelpers.setStaticField(Configuration.class, "instance", null);
        ReflectionHelpers.setStaticField(UnlockStorage.class, "unlockStorage", null);
        ReflectionHelpers.setStaticField(PurchaseStorage.class, "purchaseStorage", null);
    }

    @After
    public void stopServiceAndResetBilling() {
        if (service != null) {
            // Destroying the service stops its timer, so it can't tick into later tests.
            service.destroy();
        }
        // Puts Monetization back to the failed answer, since one test switches it to confirmed.
        Monetization.setAnswerForTest(SystemEventType.PURCHASE_FAILED);
    }

    private String nextActivity() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Null when no activity was started since the last read; each call consumes one intent.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Launches MainActivity within the trial and starts the service as Android would. */
    private ServiceController<UnlockService> launchInTrial() {
        Robolectric.buildActivity(MainActivity.class).setup();
        service = Robolectric.buildService(UnlockService.class, shadowOf(app).getNextStartedService());
        // Flags 0 and start id 1, as the platform passes for a first start.
        return service.create().startCommand(0, 1);
    }

    /** Lets the timer's thread run for the given seconds. */
    static void play(int seconds) {
        // Advances one second at a time so each tick is handled separately; play(3) from a stored
        // 50000 gives 53000.
        for (int i = 0; i < seconds; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // Picks the service's timer thread by its name; other loopers, the main one
                // included, are not idled here.
                if (looper.getThread().getName().startsWith(UnlockService.class.getName())) {
                    shadowOf(looper).idle();
                }
            }
        }
    }

    @Test
    public void launchInTrialStartsTimerAndGame() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UnlockService.class.getName(), service.getComponent().getClassName());
        // The start action is the package name plus ".RUN_TIMER".
        assertEquals(app.getPackageName() + ".RUN_TIMER", service.getAction());
        // Within the trial the game starts right away, alongside the service.
        assertEquals(GAME, nextActivity());
    }

    @Test
    public void launchTracksStartOnlyWithGaId() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Analytics hits are read back from the log under the tracker's tag.
        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag(Tracker.TAG);
        assertEquals(1, hits.size());
        // The hit must carry the id from the manifest meta-data and the start event.
        assertTrue(hits.get(0).msg.contains("tid=UA-00000000-1"));
        assertTrue(hits.get(0).msg.contains("&ea=start"));

        // Removing the meta-data and resetting the cached configuration makes MainActivity read
        // the manifest again.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("net.game.trial.GA_ID");
        resetSingletons();
        ShadowLog.clear();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Without an id, no hit is sent.
        assertTrue(ShadowLog.getLogsForTag(Tracker.TAG).isEmpty());
    }

    @Test
    public void ticksAddToStoredTimeAndTrialTimeOpensPayment() {
        UnlockStorage storage = UnlockStorage.getInstance(app);
        // Starts 10 seconds short of the 60000 ms point at which payment opens.
        storage.setTime(50000);
        launchInTrial();
        // Drops the game start from launch, so only a later payment start can be seen.
        shadowOf(app).clearNextStartedActivities();
        play(3);
        // Three one-second ticks add 3000.
        assertEquals(53000, storage.getTime());
        assertNull(nextActivity());
        play(7);
        // Seven more reach 60000, which opens payment.
        assertEquals(60000, storage.getTime());
        assertEquals(PaymentActivity.class.getName(), nextActivity());
    }

    @Test
    public void secondRunTimerDuringPlayKeepsOneCount() {
        launchInTrial();
        play(3);
        // A second start command while the timer runs must not add a second count: 3 + 3 seconds
        // give 6000, not 9000.
        service.startCommand(0, 2);
        play(3);
        assertEquals(6000, UnlockStorage.getInstance(app).getTime());
    }

    @Test
    public void destroyingTheGameStopsTimerAndService() {
        launchInTrial();
        // Builds the game from the intent that MainActivity started.
        ActivityController<App> game = Robolectric.buildActivity(App.class, shadowOf(app).getNextStartedActivity()).setup();
        play(2);
        game.destroy();
        // Destroying the game makes the service stop itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        long stopped = UnlockStorage.getInstance(app).getTime();
        play(5);
        // No time is added after the stop.
        assertEquals(stopped, UnlockStorage.getInstance(app).getTime());
    }

    @Test
    public void launchAfterTrialOpensPaymentUnlessPurchased() {
        // At 60000 the launch goes straight to payment, and no timer service starts.
        UnlockStorage.getInstance(app).setTime(60000);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(PaymentActivity.class.getName(), nextActivity());
        assertNull(shadowOf(app).getNextStartedService());

        // A stored purchase overrides the used-up trial and starts the game.
        PurchaseStorage.getInstance(app).setPurchased(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(GAME, nextActivity());
    }

    @Test
    public void unpaidAnswerClosesTheApp() {
        // With the default failed answer, payment sends MainActivity a close intent that finishes
        // it, and no purchase is stored.
        Robolectric.buildActivity(PaymentActivity.class).setup();
        Intent close = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), close.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(MainActivity.class, close).setup().get().isFinishing());
        assertFalse(PurchaseStorage.getInstance(app).isPurchased());
    }

    @Test
    public void confirmedPurchaseIsStoredAndStartsGame() {
        // A confirmed answer marks the purchase and starts the game.
        Monetization.setAnswerForTest(SystemEventType.PURCHASE_CONFIRMED);
        Robolectric.buildActivity(PaymentActivity.class).setup();
        assertTrue(PurchaseStorage.getInstance(app).isPurchased());
        assertEquals(GAME, nextActivity());
    }

    @Test
    public void billingIsAskedOnceForTheManifestTariffGroup() {
        // Pausing, stopping and starting again must not send a second billing request.
        Robolectric.buildActivity(PaymentActivity.class).setup().pause().stop().start();
        List<ShadowLog.LogItem> asks = ShadowLog.getLogsForTag(Monetization.TAG);
        assertEquals(1, asks.size());
        // The request names the tariff group from the manifest.
        assertTrue(asks.get(0).msg.contains("tariffGroup=kitty_full"));
    }
}
