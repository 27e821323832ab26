/*
 * Runs the app under Robolectric, acting as the Android system. launch starts the launcher intent,
 * then for up to 20 rounds calls AppTest.play(10), prints UnlockStorage's stored time and lets
 * start serve whatever the app queued meanwhile. Both methods share the running controllers and
 * the closed flag, which ends the loop once MainActivity finishes during its setup.
 */
package com.zennerex.kitty;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, with Robolectric as its host: `mvn test -Dtest=Launch`. It launches MainActivity
 * from the launcher intent and plays only the system's part: it starts each activity and service that
 * the app asks for, lets the trial timer run, and prints each step until the app closes.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Activities that were set up and did not finish, in start order; all of them are destroyed
     * and dropped when an intent carries FLAG_ACTIVITY_CLEAR_TASK.
     */
    private final List<ActivityController<Activity>> running = new ArrayList<>();
    private boolean closed;

    @Test
    public void launch() throws Exception {
        // Sends android.util.Log output, such as the stubs' Log.i lines, to the console.
        ShadowLog.stream = System.out;
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        for (int i = 0; i < 20 && !closed; i++) {
            AppTest.play(10);
            System.out.println("== stored play time: " + UnlockStorage.getInstance(app).getTime() + " ms");
            start(null);
        }
    }

    /** Starts the given activity, then each activity and service that the app asked for. */
    @SuppressWarnings("unchecked")
    private void start(Intent launch) throws Exception {
        ShadowApplication system = shadowOf(app);
        // Takes the given intent first, then each queued service, then each queued activity;
        // setting intent to null after each pass makes the condition poll again, so intents queued
        // while one starts are served in the same call.
        for (Intent intent = launch; intent != null || (intent = system.getNextStartedService()) != null
                || (intent = system.getNextStartedActivity()) != null; intent = null) {
            // The intent must name its component, and its class is loaded by name from the test
            // classpath.
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            System.out.println("== start " + type.getSimpleName() + " " + intent);
            if (Service.class.isAssignableFrom(type)) {
                Robolectric.buildService((Class<Service>) type, intent).create().startCommand(0, 1);
                continue;
            }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (ActivityController<Activity> controller : running) {
                    System.out.println("== destroy " + controller.get().getLocalClassName());
                    controller.pause().stop().destroy();
                }
                running.clear();
            }
            ActivityController<Activity> controller = Robolectric.buildActivity((Class<Activity>) type, intent).setup();
            // Runs tasks posted to the main looper, so a finish() that they call is seen by the
            // check below.
            shadowOf(Looper.getMainLooper()).idle();
            if (controller.get().isFinishing()) {
                System.out.println("== " + type.getSimpleName() + " finished");
                closed = type == MainActivity.class;
            } else {
                running.add(controller);
            }
        }
    }
}
