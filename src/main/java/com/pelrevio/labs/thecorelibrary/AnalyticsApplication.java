package com.pelrevio.labs.thecorelibrary;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Application that starts a Google Analytics tracker under the property ID its subclass gives.
 */
public abstract class AnalyticsApplication extends Application {
    private Tracker mTracker;

    /**
     * Called from onCreate before any code a subclass runs after super.onCreate, so it must not
     * depend on that code.
     */
    protected abstract String getPropertyID();

    @Override
    public void onCreate() {
        super.onCreate();
        mTracker = GoogleAnalytics.getInstance(this).newTracker(getPropertyID());
    }
}
