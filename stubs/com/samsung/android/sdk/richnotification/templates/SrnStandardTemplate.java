/*
 * Stand-in for the Samsung Rich Notification SDK (notifications shown on a watch), which no
 * registry serves: the primary template ViewSMSActivity fills with a sub-header and a body.
 */
package com.samsung.android.sdk.richnotification.templates;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SrnStandardTemplate extends SrnPrimaryTemplate {

    public enum HeaderSizeType {
        FULL_SCREEN
    }

    @Expose
    @SerializedName("header_size")
    private final HeaderSizeType headerSizeType;

    @Expose
    @SerializedName("sub_header")
    private String subHeader;

    @Expose
    @SerializedName("body")
    private String body;

    public SrnStandardTemplate(HeaderSizeType headerSizeType) {
        super("com.samsung.android.sdk.richnotification.templates", "standard");
        this.headerSizeType = headerSizeType;
    }

    public void setSubHeader(String subHeader) {
        this.subHeader = subHeader;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
