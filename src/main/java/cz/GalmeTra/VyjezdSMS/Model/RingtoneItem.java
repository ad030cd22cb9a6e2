package cz.GalmeTra.VyjezdSMS.Model;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

/**
 * A sound the user can pick: its display title and the URI it plays from.
 */
public class RingtoneItem {

    public String title;
    public Uri uri;

    public RingtoneItem(String title, Uri uri) {
        this.title = title;
        this.uri = uri;
    }

    /**
     * The URI of a resource packaged in the app, e.g. R.raw.siren2 gives
     * "android.resource://cz.GalmeTra.VyjezdSMS/<id>".
     */
    public static Uri resIdToUri(Context context, int resId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);
    }

    /**
     * Two items are the same sound when both the title and the URI are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RingtoneItem)) {
            return false;
        }
        RingtoneItem other = (RingtoneItem) obj;
        return (title == null ? other.title == null : title.equals(other.title))
                && (uri == null ? other.uri == null : uri.equals(other.uri));
    }

    @Override
    public int hashCode() {
        return 31 * (title == null ? 0 : title.hashCode()) + (uri == null ? 0 : uri.hashCode());
    }
}
