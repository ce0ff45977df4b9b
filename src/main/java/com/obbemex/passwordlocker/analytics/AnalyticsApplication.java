/*
 * Application class that builds Google Analytics trackers lazily and caches one per TrackerName,
 * so repeated getTracker calls with the same name return the same Tracker.
 */
package com.obbemex.passwordlocker.analytics;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.obbemex.passwordlocker.R;
import com.obbemex.passwordlocker.pininput.MyApplication;

import java.util.HashMap;

public class AnalyticsApplication extends MyApplication {

    private static final String PROPERTY_ID = "UA-00000000-0";
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
        APP_TRACKER_ID // created directly from the tracking id
    }

    /**
     * Read and written only inside the synchronized getTracker.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Synchronized so that two threads asking for a missing name cannot both create and store a
     * tracker.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = null;
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(R.xml.app_tracker);
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker);
            } else if (trackerId == TrackerName.APP_TRACKER_ID) {
                t = analytics.newTracker(PROPERTY_ID);
            } else {
                // ECOMMERCE_TRACKER lands here and gets the same configuration as GLOBAL_TRACKER,
                // though it is cached as a separate Tracker.
                t = analytics.newTracker(R.xml.global_tracker);
            }
            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }

}
