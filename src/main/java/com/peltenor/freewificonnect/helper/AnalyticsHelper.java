/*
 * Wraps one Google Analytics tracker behind a static instance that sends event hits and
 * screen-view hits. init builds the tracker from a Context and replaces any earlier instance.
 * getInstance returns null until init has run, so init must be called before any tracking call.
 */
package com.peltenor.freewificonnect.helper;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.peltenor.freewificonnect.constansts.AppConstants;

public class AnalyticsHelper {
    private static AnalyticsHelper instance = null;
    private Tracker mTracker;

    private AnalyticsHelper(Context context){
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            mTracker = analytics.newTracker(AppConstants.GA_TRACKING_ID);
            mTracker.enableAutoActivityTracking(true);
            mTracker.enableExceptionReporting(true);
        }
    }

    public static void init(Context context){
        instance =new AnalyticsHelper(context);
    }

    public static AnalyticsHelper getInstance() {
        return instance;
    }

    public void trackEvent(String eventCategory, String action, String label){
        mTracker.send(new HitBuilders.EventBuilder()
            .setCategory(eventCategory)
            .setAction(action)
            .setLabel(label)
            .build());
    }

    public void setScreenName(String screenName){
        // The name is prefixed before the hit is sent, so "Home" is reported as "Screen
        // Name~Home". Setting it first makes the screen-view hit carry it.
        mTracker.setScreenName("Screen Name~" + screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
