/*
 * Opens one shared database for the whole process through SQLiteOpenHelper. A fresh install
 * creates the call, profile and call-profile tables and seeds the built-in profiles. A version
 * change backs the data up, drops and recreates all three tables, and restores the data.
 */
package cz.GalmeTra.VyjezdSMS.Services.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cz.GalmeTra.VyjezdSMS.Model.DatabaseBackupData;
import cz.GalmeTra.VyjezdSMS.Utils.SMSProfilesUtils;

public class DatabaseHelper extends SQLiteOpenHelper {

    private Context context;
    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 7;

    private static DatabaseHelper instance = null;

    /**
     * Synchronized so concurrent first calls build only one helper; later calls ignore the context
     * they pass.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton does not hold on to an activity.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DatabaseHelper(Context context) {
        super(context, DatabaseStrings.DB_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DatabaseStrings.SQL_CREATE_CALL_TABLE);
        db.execSQL(DatabaseStrings.SQL_CREATE_PROFILE_TABLE);
        db.execSQL(DatabaseStrings.SQL_CREATE_CALL_PROFILE_TABLE);
        SMSProfilesUtils.insertInternalSMSProfilesToDB(context, db);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Back up the data, recreate the tables and restore the data into them
        DatabaseBackupData backupData = DatabaseBackupHelper.backupDatabase(db, oldVersion);

        db.execSQL(DatabaseStrings.SQL_DELETE_CALL_TABLE);
        db.execSQL(DatabaseStrings.SQL_DELETE_PROFILE_TABLE);
        db.execSQL(DatabaseStrings.SQL_DELETE_CALL_PROFILE_TABLE);
        db.execSQL(DatabaseStrings.SQL_CREATE_CALL_TABLE);
        db.execSQL(DatabaseStrings.SQL_CREATE_PROFILE_TABLE);
        db.execSQL(DatabaseStrings.SQL_CREATE_CALL_PROFILE_TABLE);

        // Runs after the create statements so the inserts land in the new schema.
        DatabaseBackupHelper.restoreDatabase(db, context.getApplicationContext(), backupData, oldVersion);
    }
}
