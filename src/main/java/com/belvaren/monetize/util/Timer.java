/*
 * Reposts one Runnable on the Handler, so every tick runs on that handler's thread. Each tick
 * measures time on the uptime clock from the moment run() was called. Set the interval and the
 * timeout before run(). Listeners may be added or removed at any time, even from inside a
 * callback.
 */
package com.belvaren.monetize.util;

import android.os.Handler;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Ticks on the given Handler once every interval and tells its listeners the millis elapsed
 * since run(), and whether they have reached the timeout. It stops by itself once complete.
 */
public class Timer {

    public interface TimerListener {
        void onTimer(long millis, boolean isComplete);
    }

    private final Handler handler;
    /**
     * Copy-on-write, so a listener can remove itself during onTimer without breaking the loop over
     * listeners.
     */
    private final List<TimerListener> listeners = new CopyOnWriteArrayList<TimerListener>();
    private long intervalMillis;
    private long timeoutMillis;
    /**
     * Set by run(); every tick measures from it.
     */
    private long startMillis;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Uptime does not advance during deep sleep, so time the device spends asleep is not
            // counted.
            long millis = SystemClock.uptimeMillis() - startMillis;
            // With a 1000 ms interval and a 3500 ms timeout, ticks report about 1000, 2000 and
            // 3000 with isComplete false, then 4000 with true; the last value can overshoot the
            // timeout.
            boolean isComplete = millis >= timeoutMillis;
            if (!isComplete) {
                // The next tick is posted before listeners are told, so a listener that calls
                // stop() cancels that pending tick.
                handler.postDelayed(this, intervalMillis);
            }
            for (TimerListener listener : listeners) {
                listener.onTimer(millis, isComplete);
            }
        }
    };

    public Timer(Handler handler) {
        this.handler = handler;
    }

    public void setIntervalMillis(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public void setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public void addTimerListener(TimerListener listener) {
        listeners.add(listener);
    }

    public void removeTimerListener(TimerListener listener) {
        listeners.remove(listener);
    }

    public void run() {
        startMillis = SystemClock.uptimeMillis();
        // The first tick comes one interval after start, not at once.
        handler.postDelayed(tick, intervalMillis);
    }

    public void stop() {
        // Removes only a pending tick; listeners stay registered.
        handler.removeCallbacks(tick);
    }
}
