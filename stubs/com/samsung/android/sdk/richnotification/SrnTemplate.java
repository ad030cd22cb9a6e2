/*
 * Stand-in for the Samsung Rich Notification SDK (notifications shown on a watch), which no
 * registry serves: the base of the templates. Fields marked @Expose are what
 * SrnRichNotificationManager sends to the watch as JSON.
 */
package com.samsung.android.sdk.richnotification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public abstract class SrnTemplate {

    public enum Priority {
        PRIMARY
    }

    @Expose
    @SerializedName("priority")
    final Priority priority;

    @Expose
    @SerializedName("package_name")
    private final String packageName;

    @Expose
    @SerializedName("tag")
    private final String tag;

    protected SrnTemplate(Priority priority, String packageName, String tag) {
        this.priority = priority;
        this.packageName = packageName;
        this.tag = tag;
    }

    protected SrnTemplate(SrnTemplate template) {
        this(template.priority, template.packageName, template.tag);
    }
}
