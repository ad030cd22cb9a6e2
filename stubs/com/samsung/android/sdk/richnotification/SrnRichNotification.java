/*
 * Stand-in for the Samsung Rich Notification SDK (notifications shown on a watch), which no
 * registry serves: one notification as ViewSMSActivity fills it. Fields marked @Expose are what
 * SrnRichNotificationManager sends to the watch as JSON.
 */
package com.samsung.android.sdk.richnotification;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SrnRichNotification {

    public enum AlertType {
        SOUND_AND_VIBRATION
    }

    public enum PopupType {
        NORMAL
    }

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("readout")
    private String readout;

    @Expose
    @SerializedName("readout_title")
    private String readoutTitle;

    @Expose
    @SerializedName("alert_type")
    private AlertType alertType;

    @Expose
    @SerializedName("popup_type")
    private PopupType popupType;

    @Expose
    @SerializedName("icon")
    private SrnImageAsset icon;

    @Expose
    @SerializedName("primary_template")
    private SrnTemplate primaryTemplate;

    public SrnRichNotification(Context context) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setReadout(String readout, String readoutTitle) {
        this.readout = readout;
        this.readoutTitle = readoutTitle;
    }

    public void setAlertType(AlertType alertType, PopupType popupType) {
        this.alertType = alertType;
        this.popupType = popupType;
    }

    public void setIcon(SrnImageAsset icon) {
        this.icon = icon;
    }

    public void setPrimaryTemplate(SrnTemplate template) {
        this.primaryTemplate = template;
    }
}
