/*
 * Carries calls and SMS profiles across a schema upgrade. Before the tables are dropped, it reads
 * them from the old database into an in-memory DatabaseBackupData, and after they are recreated it
 * writes them back. Old versions 5 and 6 share one reading and writing path. For any other old
 * version nothing is read, and the restore seeds the built-in profiles instead. On the way back, a
 * profile with an event color but no background style gets one built from that color.
 */
package cz.GalmeTra.VyjezdSMS.Services.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.Log;

import androidx.annotation.Nullable;

import cz.GalmeTra.VyjezdSMS.Model.Call;
import cz.GalmeTra.VyjezdSMS.Model.DatabaseBackupData;
import cz.GalmeTra.VyjezdSMS.Model.SMSProfiles;
import cz.GalmeTra.VyjezdSMS.Ui.Activities.ActivitySMSProfileStyle;
import cz.GalmeTra.VyjezdSMS.Utils.SMSProfilesUtils;
import cz.GalmeTra.VyjezdSMS.Utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

public class DatabaseBackupHelper {

    @Nullable
    public static DatabaseBackupData backupDatabase(SQLiteDatabase db, int oldVersion) {
        switch (oldVersion) {
            case 5:
                return backupDatabase_v6(db);
            case 6:
                return backupDatabase_v6(db);
        }
        return null;
    }

    /**
     * Must get the same oldVersion that was given to backupDatabase, and must run after the tables
     * exist again. The default branch ignores backupData.
     */
    @Nullable
    public static void restoreDatabase(SQLiteDatabase db, Context context, DatabaseBackupData backupData, int oldVersion) {
        switch (oldVersion) {
            case 5:
            case 6:
                restoreDatabase_v6(db, backupData);
                break;
            default:
                SMSProfilesUtils.insertInternalSMSProfilesToDB(context, db);
        }
    }

    private static void restoreDatabase_v6(SQLiteDatabase db, DatabaseBackupData backupData) {
        // A null backup inserts nothing and leaves the recreated tables empty.
        if(backupData != null) {
            for(Call call : backupData.getCalls()) {
                Utils.insertCallData(null, db, call);
            }
            for(SMSProfiles.SMSProfile profile : backupData.getProfiles()) {
                // Profiles with no event color, or with a null or empty style list, skip this step
                // and are inserted as read.
                if(profile.eventColor != null && !profile.eventColor.isEmpty() && profile.styles != null && !profile.styles.isEmpty()) {
                    boolean containsDefaultStyle = false;
                    for(SMSProfiles.SMSProfile.Style style : profile.styles) {
                        // Any style with the background component id counts, whatever its type, so
                        // an existing one is never duplicated.
                        if(style.componentId == ActivitySMSProfileStyle.CALL_EVENT_BACKGROUND) {
                            containsDefaultStyle = true;
                        }
                    }

                    if(!containsDefaultStyle) {
                        SMSProfiles.SMSProfile.Style style = new SMSProfiles.SMSProfile.Style();
                        style.componentId = ActivitySMSProfileStyle.CALL_EVENT_BACKGROUND;
                        // For example, an event color of #FF0000 becomes the int 0xFFFF0000, with
                        // alpha filled in as opaque.
                        style.componentValue = Color.parseColor(profile.eventColor);
                        style.componentType = SMSProfiles.SMSProfile.Style.COMPONENT_BACKGROUND_COLOR;

                        profile.styles.add(style);
                    }
                }
                // Every profile is inserted, whether or not a style was added.
                SMSProfilesUtils.insertExternalProfile(null, db, profile);
            }
        }
    }

    private static ArrayList<Call> backupCallsObject_v6(SQLiteDatabase db) {
        return Utils.getAllCallsFromDatabase(null, db);
    }

    /**
     * The column list leaves out the styles column. Instead, each profile's styles are built from
     * its event color as a one-entry list serialized to JSON. Rows come back sorted by name.
     */
    private static ArrayList<SMSProfiles.SMSProfile> backupSMSProfiles_v6(SQLiteDatabase db) {
        ArrayList<SMSProfiles.SMSProfile> profileList = new ArrayList<>();
        Cursor cursor = db.query(DatabaseStrings.PROFILE_TABLE_NAME,
                new String[]{DatabaseStrings._ID, DatabaseStrings.COLUMN_NAME_NAME, DatabaseStrings.COLUMN_NAME_INTERNAL, DatabaseStrings.COLUMN_NAME_EVENT_IMAGE, DatabaseStrings.COLUMN_NAME_EVENT_SOUND, DatabaseStrings.COLUMN_NAME_EVENT_COLOR, DatabaseStrings.COLUMN_NAME_EVENT_NUMBERS, DatabaseStrings.COLUMN_NAME_EVENT_RESEND_NUMBERS, DatabaseStrings.COLUMN_NAME_KEYWORDS, DatabaseStrings.COLUMN_NAME_SEPARATOR, DatabaseStrings.COLUMN_NAME_EVENT_REGEXP, DatabaseStrings.COLUMN_NAME_EVENT_INFO_ORDER, DatabaseStrings.COLUMN_NAME_FIND_ADDRESS, DatabaseStrings.COLUMN_NAME_EVENT_USE_DEFAULT_NUMBERS},
                null, null, null, null, DatabaseStrings.COLUMN_NAME_NAME + " ASC");

        // On an empty table, moveToFirst fails and isAfterLast is true, so the loop is skipped and
        // an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SMSProfiles.SMSProfile.Style style = new SMSProfiles.SMSProfile.Style();
            style.componentId = ActivitySMSProfileStyle.CALL_EVENT_BACKGROUND;
            try {
                // A color string that parseColor rejects, such as an unknown color name, falls
                // back to white.
                style.componentValue = Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseStrings.COLUMN_NAME_EVENT_COLOR)));
            }catch (IllegalArgumentException e) {
                style.componentValue = Color.WHITE;
            }
            style.componentType = SMSProfiles.SMSProfile.Style.COMPONENT_BACKGROUND_COLOR;
            SMSProfiles.SMSProfile.Styles styles = new SMSProfiles.SMSProfile.Styles();
            styles.add(style);

            // If serialization throws, the profile is still built, with an empty styles string.
            String stylesJson = "";
            try {
                stylesJson = Utils.getObjectMapperInstance().writeValueAsString(styles);
                Log.i("BACKUP", "backupSMSProfiles_v6: " + stylesJson);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Integer flags map to booleans by equality with 1, so 0 or any other value reads as
            // false.
            SMSProfiles.SMSProfile profile = new SMSProfiles.SMSProfile(cursor.getInt(cursor.getColumnIndexOrThrow(DatabaseStrings._ID)),
                    cursor.getString(cursor.getColumnIndexOrThrow(DatabaseStrings.COLUMN_NAME_NAME)),
                    cursor.getInt(cursor.getColumnIndexOrThrow(DatabaseStrings.COLUMN_NAME_INTERNAL)) == 1,
                    cursor.getString(cursor.getColumnIndexOrThrow(DatabaseStrings.COLUMN_NAME_EVENT_IMAGE)),
                    cursor.getString(cursor.getColumnIndexOrThrow(DatabaseStrings.COLUMN_NAME_EVENT_SOUND)),
                    cursor.getString(cursor.getColumnIndexOrThrow(DatabaseStrings.COLUMN_NAME_EVENT_COLOR)),
                    cursor.getString(cursor.getColumnIndexOrThrow(DatabaseStrings.COLUMN_NAME_EVENT_NUMBERS)),
                    cursor.getString(cursor.getColumnIndexOrThrow(DatabaseStrings.COLUMN_NAME_EVENT_RESEND_NUMBERS)),
                    stylesJson,
                    cursor.getString(cursor.getColumnIndexOrThrow(DatabaseStrings.COLUMN_NAME_KEYWORDS)),
                    cursor.getString(cursor.getColumnIndexOrThrow(DatabaseStrings.COLUMN_NAME_SEPARATOR)),
                    cursor.getString(cursor.getColumnIndexOrThrow(DatabaseStrings.COLUMN_NAME_EVENT_REGEXP)),
                    cursor.getString(cursor.getColumnIndexOrThrow(DatabaseStrings.COLUMN_NAME_EVENT_INFO_ORDER)),
                    cursor.getInt(cursor.getColumnIndexOrThrow(DatabaseStrings.COLUMN_NAME_FIND_ADDRESS)) == 1,
                    cursor.getInt(cursor.getColumnIndexOrThrow(DatabaseStrings.COLUMN_NAME_EVENT_USE_DEFAULT_NUMBERS)) == 1
                    );
            profileList.add(profile);
            cursor.moveToNext();
        }
        cursor.close();

        return profileList;
    }

    /**
     * Calls are read before profiles, and both reads finish before onUpgrade drops any table.
     */
    private static DatabaseBackupData backupDatabase_v6(SQLiteDatabase db) {
        return new DatabaseBackupData(backupCallsObject_v6(db), backupSMSProfiles_v6(db));
    }

}
