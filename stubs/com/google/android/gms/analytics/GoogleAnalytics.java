/*
 * Stand-in for Google Analytics v4 (play-services-analytics). The served 8.4.0 needs the Play
 * services base of its own generation, which clashes with the one sign-in needs, so it can't load
 * here; analytics is a service that is not rebuilt. Trackers are made and take hits, and send
 * nothing anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    /** A tracker configured by an XML resource. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    /** A tracker for a tracking id. */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
