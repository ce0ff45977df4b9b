/*
 * Stand-in for Google Analytics v4's Tracker (see GoogleAnalytics): it keeps the screen name and
 * sends no hit anywhere.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
    }
}
