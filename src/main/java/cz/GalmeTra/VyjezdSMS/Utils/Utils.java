package cz.GalmeTra.VyjezdSMS.Utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import cz.GalmeTra.VyjezdSMS.Model.Call;
import cz.GalmeTra.VyjezdSMS.Model.RingtoneItem;
import cz.GalmeTra.VyjezdSMS.Model.SMSProfiles;
import cz.GalmeTra.VyjezdSMS.Services.Database.DatabaseHelper;
import cz.GalmeTra.VyjezdSMS.Services.Database.DatabaseStrings;
import cz.GalmeTra.VyjezdSMS.Ui.Activities.ActivitySMSProfileStyle;

import java.util.ArrayList;

import org.codehaus.jackson.map.ObjectMapper;

public class Utils {

    /**
     * One mapper for the whole app; an ObjectMapper is thread-safe once configured.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    public static ObjectMapper getObjectMapperInstance() {
        return OBJECT_MAPPER;
    }

    /**
     * Same as RingtoneItem.resIdToUri.
     */
    public static Uri resIdToUri(Context context, int resId) {
        return RingtoneItem.resIdToUri(context, resId);
    }

    /**
     * context is used only when db is null. A call with a positive id is stored under that id, so
     * a deleted call put back by undo, or a row restored by the database upgrade, keeps it.
     * Returns the row id, or -1 when the insert fails.
     */
    public static long insertCallData(@Nullable Context context, @Nullable SQLiteDatabase db, Call call) {
        if (db == null)
            db = DatabaseHelper.getInstance(context).getWritableDatabase();

        ContentValues values = new ContentValues();
        if (call.getId() > 0)
            values.put(DatabaseStrings._ID, call.getId());
        values.put(DatabaseStrings.COLUMN_NAME_DATE, call.getDate());
        values.put(DatabaseStrings.COLUMN_NAME_TIME, call.getTime());
        values.put(DatabaseStrings.COLUMN_NAME_TYPE, call.getType());
        values.put(DatabaseStrings.COLUMN_NAME_SUB_TYPE, call.getSubType());
        values.put(DatabaseStrings.COLUMN_NAME_ADDRESS, call.getAddress());
        values.put(DatabaseStrings.COLUMN_NAME_OTHER_INFO, call.getOther());
        values.put(DatabaseStrings.COLUMN_NAME_ANSWER, call.getAnswer());
        values.put(DatabaseStrings.COLUMN_NAME_BEST_PROFILE, call.getBestProfileID());

        return db.insert(DatabaseStrings.CALLS_TABLE_NAME, null, values);
    }

    /**
     * context is used only when db is null. The calls come in table order; MainActivity sorts them.
     */
    public static ArrayList<Call> getAllCallsFromDatabase(@Nullable Context context, @Nullable SQLiteDatabase db) {
        if (db == null)
            db = DatabaseHelper.getInstance(context).getReadableDatabase();

        ArrayList<Call> calls = new ArrayList<>();

        Cursor c = db.query(DatabaseStrings.CALLS_TABLE_NAME, new String[]{
                        DatabaseStrings._ID,
                        DatabaseStrings.COLUMN_NAME_DATE,
                        DatabaseStrings.COLUMN_NAME_TIME,
                        DatabaseStrings.COLUMN_NAME_TYPE,
                        DatabaseStrings.COLUMN_NAME_SUB_TYPE,
                        DatabaseStrings.COLUMN_NAME_ADDRESS,
                        DatabaseStrings.COLUMN_NAME_OTHER_INFO,
                        DatabaseStrings.COLUMN_NAME_ANSWER,
                        DatabaseStrings.COLUMN_NAME_BEST_PROFILE},
                null, null, null, null, null);

        while (c.moveToNext()) {
            Call call = new Call();
            call.setId(c.getInt(c.getColumnIndexOrThrow(DatabaseStrings._ID)));
            call.setDate(c.getString(c.getColumnIndexOrThrow(DatabaseStrings.COLUMN_NAME_DATE)));
            call.setTime(c.getString(c.getColumnIndexOrThrow(DatabaseStrings.COLUMN_NAME_TIME)));
            call.setType(c.getInt(c.getColumnIndexOrThrow(DatabaseStrings.COLUMN_NAME_TYPE)));
            call.setSubType(c.getString(c.getColumnIndexOrThrow(DatabaseStrings.COLUMN_NAME_SUB_TYPE)));
            call.setAddress(c.getString(c.getColumnIndexOrThrow(DatabaseStrings.COLUMN_NAME_ADDRESS)));
            call.setOther(c.getString(c.getColumnIndexOrThrow(DatabaseStrings.COLUMN_NAME_OTHER_INFO)));
            call.setAnswer(c.getInt(c.getColumnIndexOrThrow(DatabaseStrings.COLUMN_NAME_ANSWER)));
            call.setBestProfileID(c.getInt(c.getColumnIndexOrThrow(DatabaseStrings.COLUMN_NAME_BEST_PROFILE)));
            calls.add(call);
        }
        c.close();

        return calls;
    }

    /**
     * A text style's componentValue is the spinner index of ActivitySMSProfileStyle: 0 normal,
     * 1 bold, 2 italic, 3 bold italic. Anything else gives normal.
     */
    public static int getTypeFaceFromStyle(SMSProfiles.SMSProfile.Style style) {
        switch (style.componentValue) {
            case ActivitySMSProfileStyle.BOLD_TEXT_STYLE:
                return Typeface.BOLD;
            case ActivitySMSProfileStyle.ITALIC_TEXT_STYLE:
                return Typeface.ITALIC;
            case ActivitySMSProfileStyle.BOLD_ITALIC_TEXT_STYLE:
                return Typeface.BOLD_ITALIC;
            default:
                return Typeface.NORMAL;
        }
    }

    /**
     * Sets a filled circle of the given colour as the view's background.
     */
    public static void drawCircleImageViewBackgroundColor(ImageView imageView, int color) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        ViewCompat.setBackground(imageView, circle);
    }

    /**
     * The phone numbers of the contact picked with ACTION_PICK on ContactsContract.Contacts, or
     * null when the contact has none.
     */
    @Nullable
    public static ArrayList<String> getNumberFromContacts(Activity activity, Intent intent) {
        if (intent == null || intent.getData() == null)
            return null;

        String contactId = null;
        Cursor contactCursor = activity.getContentResolver().query(intent.getData(),
                new String[]{ContactsContract.Contacts._ID}, null, null, null);
        if (contactCursor != null) {
            if (contactCursor.moveToFirst())
                contactId = contactCursor.getString(0);
            contactCursor.close();
        }
        if (contactId == null)
            return null;

        ArrayList<String> numbers = new ArrayList<>();
        Cursor phoneCursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                String number = phoneCursor.getString(0);
                if (number != null && !number.isEmpty())
                    numbers.add(number);
            }
            phoneCursor.close();
        }

        return numbers.isEmpty() ? null : numbers;
    }
}
