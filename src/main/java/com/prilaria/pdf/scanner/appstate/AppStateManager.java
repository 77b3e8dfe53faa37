/*
 * Tracks whether the app has a visible activity by counting resumed activities through lifecycle
 * callbacks registered on the Application. Resume adds one and pause subtracts one, while stop
 * only reads the count. The first resume after going to the background sets inForeground and logs
 * a move to front. A stop that finds the count at zero clears it and logs a move to back. Every
 * count change goes through adjustActivityCount under one write lock.
 */
package com.prilaria.pdf.scanner.appstate;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.prilaria.pdf.scanner.util.Logger;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AppStateManager {

    private final static String LOG_TAG = "AppStateManager";

    private int activityCount;
    private final AtomicBoolean inForeground = new AtomicBoolean(false);

    /**
     * The lock is static, so every AppStateManager instance serializes its count updates through
     * this single lock.
     */
    private static final ReadWriteLock stateLock = new ReentrantReadWriteLock();
    private static final Lock writeLock = stateLock.writeLock();

    public AppStateManager(Application application) {
        application.registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityResumed(Activity activity) {
                        // Switching from activity A to B runs in this order: A paused (count 0),
                        // then B resumed (count 1, already in the foreground, so nothing is
                        // logged), then A stopped, which reads 1 and keeps the foreground state.
                        adjustActivityCount(1);
                        if (!inForeground.get()) {
                            inForeground.set(true);
                            logMoveToFront();
                        }
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        adjustActivityCount(2);
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        // Mode 0 changes nothing and only returns the current count, so the app is
                        // marked as in the background only when no activity is still resumed at
                        // the time of the stop.
                        if (adjustActivityCount(0) == 0) {
                            inForeground.set(false);
                            logMoveToBack();
                        }
                    }

                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                    }

                    @Override
                    public void onActivityStarted(Activity activity) {

                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {

                    }
                });
    }

    private void logMoveToFront() {
        Logger.debug(LOG_TAG, "move to front");
    }

    private void logMoveToBack() {
        Logger.debug(LOG_TAG, "move to back");
    }

    // mode 1 increments, mode 2 decrements, any other value only reads the count
    private int adjustActivityCount(int mode) {
        writeLock.lock();
        if (mode == 1) {
            activityCount++;
        } else if (mode == 2) {
            activityCount--;
        }
        // Clamps at zero so a pause without a matching resume, such as one for an activity resumed
        // before registration, cannot drive the count negative.
        if (activityCount < 0) {
            activityCount = 0;
        }
        try {
            return activityCount;
        } finally {
            writeLock.unlock();
        }
    }

}
