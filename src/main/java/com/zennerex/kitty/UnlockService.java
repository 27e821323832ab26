/*
 * Background service that counts playing time toward the trial limit. onCreate loads the stored
 * elapsed time and sets up a one-second timer on its own handler thread for the time still left.
 * It also watches activity lifecycle events. runTimer sends an action that starts the timer once;
 * each tick saves the stored base plus the timer's reading, and completion opens payment.
 * Destroying the game activity stops the timer and the service.
 */
package com.zennerex.kitty;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.belvaren.monetize.util.Timer;

public class UnlockService extends Service implements
        Application.ActivityLifecycleCallbacks,
        Timer.TimerListener {

    private static final String TAG = UnlockService.class.getName();
    private static final long DELAY = 1000;

    private static final String ACTION_RUN_TIMER = "RUN_TIMER";

    private Timer timer;
    private long currTimeMillis;

    private boolean timerIsRunning;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static String getAction(Context context, String act) {
        // Prefixing the package name makes the action specific to this app; runTimer and
        // onStartCommand both build it here, so the two match.
        return context.getPackageName() + "." + act;
    }

    @Override
    public void onCreate() {
        Log.d("on service created.");
        UnlockStorage unlockStorage = UnlockStorage.getInstance(getApplicationContext());
        // This is the base for onTimer and getTimeoutMillis, and it is not refreshed while the
        // service lives.
        currTimeMillis = unlockStorage.getTime();

        HandlerThread thread = new HandlerThread(TAG + ".thread");
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        timer = new Timer(handler);
        timer.setIntervalMillis(DELAY);
        timer.setTimeoutMillis(getTimeoutMillis(unlockStorage));
        timer.addTimerListener(this);

        getApplication().registerActivityLifecycleCallbacks(this);

        super.onCreate();
    }

    private long getTimeoutMillis(UnlockStorage unlockStorage) {
        Configuration configuration = Configuration.getInstance(this);
        long t = configuration.getTrialTimeMillis();
        long timeout = t - currTimeMillis;
        Log.d("timeout millis=" + timeout);
        // The remaining time is the limit minus the stored time, e.g. 60000 − 45000 = 15000; when
        // nothing remains, -1 is passed instead.
        return timeout > 0 ? t - unlockStorage.getTime() : -1;
    }

    @Override
    public void onDestroy() {
        Log.d("on service destroy.");
        timer.removeTimerListener(this);
        getApplication().unregisterActivityLifecycleCallbacks(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String runTimerAction = getAction(getApplicationContext(), ACTION_RUN_TIMER);

        // The running flag stops a repeated runTimer call from starting the timer again while it
        // is already going.
        if (intent.getAction().equals(runTimerAction) && !timerIsRunning) {
            timer.run();
            timerIsRunning = true;
        }

        // With NOT_STICKY the system does not recreate the service after killing it; the next
        // runTimer call starts it afresh.
        return START_NOT_STICKY;
    }


    public static void runTimer(Context context) {
        Log.d("run timer");
        Intent intent = new Intent(context, UnlockService.class);
        intent.setAction(UnlockService.getAction(context, ACTION_RUN_TIMER));
        context.startService(intent);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d("activity created " + activity.getComponentName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d("activity destroyed " + activity.getComponentName());
        final String fusionAppClassName = "com.rovio.fusion.App";
        // Only the game activity's destruction ends the session; other activities, such as this
        // app's own screens, leave the timer running.
        if (fusionAppClassName.equals(activity.getClass().getName())) {
            timerIsRunning = false;
            timer.stop();
            stopSelf();
            Log.d("stop");
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onTimer(long millis, boolean isComplete) {
        UnlockStorage unlockStorage = UnlockStorage.getInstance(getApplicationContext());
        // Example: with 30000 ms stored at creation and a reading of 5000, the saved value is
        // 35000.
        millis = currTimeMillis + millis;
        Log.d("millis=" + millis + " completed=" + isComplete);
        unlockStorage.setTime(millis);

        if (isComplete) {
            PaymentActivity.start(getApplicationContext());
        }
    }

    public static boolean isTimeExpected(Context context) {
        UnlockStorage unlockStorage = UnlockStorage.getInstance(context);
        long millis = Configuration.getInstance(context).getTrialTimeMillis();
        // With no trial meta-data the limit is -1, so even a stored 0 counts as expired.
        return unlockStorage.getTime() >= millis;
    }


    public static void startGameActivity(Context context) {
        Log.d("try to start game...");
        try {
            final String className = "com.rovio.fusion.App";
            // The class is loaded by name, so the game activity needs no compile-time reference;
            // if it is absent, only a log line results.
            Class gameClass = context.getApplicationContext()
                    .getClassLoader().loadClass(className);
            Log.d("success.");

            Intent intent = new Intent(context, gameClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // These flags start the game as the root of a fresh task, removing MainActivity and
            // the payment screen beneath it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.d("fail." + e.getMessage());
        }
    }
}
