/*
 * Stand-in for the Samsung Rich Notification SDK (notifications shown on a watch), which no
 * registry serves. Between start() and stop() it sends each notification to the stand-in watch:
 * the notification's exposed fields as JSON, kept in order for a test to read (getNotified()).
 */
package com.samsung.android.sdk.richnotification;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class SrnRichNotificationManager {

    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().disableHtmlEscaping().create();
    private static final List<String> watch = new ArrayList<String>();

    private boolean started;

    public SrnRichNotificationManager(Context context) {
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void notify(SrnRichNotification notification) {
        if (!started) {
            throw new IllegalStateException("SrnRichNotificationManager is not started");
        }
        synchronized (watch) {
            watch.add(GSON.toJson(notification));
        }
    }

    /** The JSON of every notification the watch has received, oldest first. */
    public static List<String> getNotified() {
        synchronized (watch) {
            return new ArrayList<String>(watch);
        }
    }
}
