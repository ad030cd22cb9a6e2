/*
 * Stand-in for the Samsung Rich Notification SDK (notifications shown on a watch), which no
 * registry serves: an image a notification refers to by its id.
 */
package com.samsung.android.sdk.richnotification;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SrnImageAsset {

    @Expose
    @SerializedName("id")
    private final String id;

    @Expose
    @SerializedName("compress_format")
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;

    /** The stand-in watch gets the asset's id and format, not the image itself. */
    public SrnImageAsset(Context context, String id, Bitmap bitmap) {
        this.id = id;
    }

    /** Set by the templates (TemplateUtil) for the images they show. */
    public void setCompressFormat(Bitmap.CompressFormat compressFormat) {
        this.compressFormat = compressFormat;
    }
}
