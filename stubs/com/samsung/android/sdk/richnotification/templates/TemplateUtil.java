/*
 * Stand-in for the Samsung Rich Notification SDK (notifications shown on a watch), which no
 * registry serves: the helper SrnPrimaryTemplate uses for its background image.
 */
package com.samsung.android.sdk.richnotification.templates;

import android.graphics.Bitmap;

import com.samsung.android.sdk.richnotification.SrnImageAsset;

class TemplateUtil {

    static void setCompressFormat(SrnImageAsset asset, Bitmap.CompressFormat format) {
        asset.setCompressFormat(format);
    }
}
