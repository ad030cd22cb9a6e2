/*
 * Stand-in for Google Analytics' Tracker (see GoogleAnalytics.java beside it).
 */
package com.google.android.gms.analytics;

public class Tracker {

    private final int configResId;

    Tracker(int configResId) {
        this.configResId = configResId;
    }
}
