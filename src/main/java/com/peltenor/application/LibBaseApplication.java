package com.peltenor.application;

import android.app.Application;
import android.content.Context;

/**
 * Application that keeps its context in a static field for code with no context of its own.
 */
public class LibBaseApplication extends Application {

    protected static Context mContext = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Null until onCreate runs, so anything that reads it earlier in startup gets null.
        mContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return mContext;
    }
}
