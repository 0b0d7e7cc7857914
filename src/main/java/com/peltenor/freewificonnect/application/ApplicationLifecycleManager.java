/*
 * Tracks whether the app is in the foreground by counting activities that are between
 * onActivityResumed and onActivityPaused. The counter is static, so isAppInForeground can be asked
 * from anywhere, such as a service. The other callbacks are empty because only resume and pause
 * change the count.
 */
package com.peltenor.freewificonnect.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the app's resumed activities, so the app is in the foreground while one of them is resumed.
 */
public class ApplicationLifecycleManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Number of activities currently resumed. It stays zero unless this object is registered for
     * the application's activity lifecycle callbacks.
     */
    private static int sResumedActivities = 0;

    public static boolean isAppInForeground() {
        return sResumedActivities > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        sResumedActivities++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // When one activity replaces another, the old one pauses before the new one resumes, so
        // the count can briefly drop to zero during the switch.
        sResumedActivities--;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
