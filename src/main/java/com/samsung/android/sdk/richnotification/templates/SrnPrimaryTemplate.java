/*
 * Base for notification templates that always carry primary priority and add an optional
 * background image and color. Both fields are exposed to Gson under background_image and
 * background_color, so the setters change the serialized form directly. The copy constructor
 * shares the same image asset object rather than duplicating it.
 */
package com.samsung.android.sdk.richnotification.templates;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.samsung.android.sdk.richnotification.SrnImageAsset;
import com.samsung.android.sdk.richnotification.SrnTemplate;

public abstract class SrnPrimaryTemplate extends SrnTemplate {
    @Expose
    @SerializedName("background_image")
    private SrnImageAsset mBackgroundImage;

    @Expose
    @SerializedName("background_color")
    private String mBackgroundColor;

    SrnPrimaryTemplate(String packageName, String tag) {
        super(Priority.PRIMARY, packageName, tag);
    }

    SrnPrimaryTemplate(SrnPrimaryTemplate primaryTemplate) {
        super(primaryTemplate);
        mBackgroundImage = primaryTemplate.mBackgroundImage;
        mBackgroundColor = primaryTemplate.mBackgroundColor;
    }

    /**
     * Sets the background image.
     *
     * @param srnImageAsset The background image to be set.
     */
    public void setBackgroundImage(SrnImageAsset srnImageAsset) {
        mBackgroundImage = srnImageAsset;
        // A null asset clears the background and skips the format call.
        if (mBackgroundImage != null) {
            TemplateUtil.setCompressFormat(mBackgroundImage, Bitmap.CompressFormat.JPEG);
        }
    }

    /**
     * Sets the background color.
     *
     * @param color The background color to be set.
     */
    public void setBackgroundColor(int color) {
        // Keeps only the red, green and blue channels as two-digit uppercase hex joined by commas,
        // dropping alpha. For 0xFF102030 the stored string is 10,20,30.
        mBackgroundColor = String.format("%02X,%02X,%02X", Color.red(color), Color.green(color),
                Color.blue(color));
    }
}
