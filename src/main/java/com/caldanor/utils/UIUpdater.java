package com.caldanor.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread now and then again every few seconds, from startUpdates until
 * stopUpdates.
 */
public class UIUpdater {

    private static final long INTERVAL_MS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable repeater;

    public UIUpdater(final Runnable task) {
        repeater = new Runnable() {
            @Override
            public void run() {
                task.run();
                handler.postDelayed(this, INTERVAL_MS);
            }
        };
    }

    public void startUpdates() {
        stopUpdates();
        handler.post(repeater);
    }

    public void stopUpdates() {
        handler.removeCallbacks(repeater);
    }
}
