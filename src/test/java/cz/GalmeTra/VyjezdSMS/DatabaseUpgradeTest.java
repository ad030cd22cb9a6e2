/*
 * Checks that DatabaseHelper builds a new database with only the built-in profile, and that it
 * upgrades older files. The older tests write a database file at the app's database path with a
 * chosen version number and an old schema, close it, and then read it through the app's own
 * utilities. The version reported afterwards shows the helper has moved the file to version 7. A
 * version-6 file keeps its calls and profiles, and each old profile colour becomes a single
 * background-colour style. A version-4 file ends up with the built-in profile only.
 */
package cz.GalmeTra.VyjezdSMS;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import cz.GalmeTra.VyjezdSMS.Model.Call;
import cz.GalmeTra.VyjezdSMS.Model.SMSProfiles;
import cz.GalmeTra.VyjezdSMS.Services.Database.DatabaseHelper;
import cz.GalmeTra.VyjezdSMS.Services.Database.DatabaseStrings;
import cz.GalmeTra.VyjezdSMS.Utils.SMSProfilesUtils;
import cz.GalmeTra.VyjezdSMS.Utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** DatabaseHelper's new database and its upgrades from older versions (DatabaseBackupHelper). */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Removes any database left by an earlier test, so the helper either creates a fresh file
        // or finds the one the test wrote.
        Host.resetDatabase();
    }

    @Test
    public void newDatabaseHoldsBuiltInProfiles() {
        assertBuiltInProfilesOnly();
    }

    @Test
    public void version6KeepsCallsAndProfilesWithDefaultStyle() throws Exception {
        SQLiteDatabase old = oldDatabase(6);
        old.execSQL(DatabaseStrings.SQL_CREATE_CALL_TABLE);
        // The version-6 profile table has an event_color column and no place for styles.
        old.execSQL("CREATE TABLE profile (_id INTEGER PRIMARY KEY, name TEXT, event_internal INTEGER, event_image TEXT,"
                + " event_sound TEXT, event_color TEXT, event_numbers TEXT, event_resend_numbers TEXT, keywords TEXT,"
                + " separator TEXT, event_regexp TEXT, event_info_order TEXT, find_event_address INTEGER,"
                + " event_use_default_numbers INTEGER)");
        ContentValues call = new ContentValues();
        call.put("_id", 42);
        call.put("date", "17.12.2026");
        call.put("address", "Brno, Cejl 1");
        old.insert("calls", null, call);
        ContentValues profile = new ContentValues();
        profile.put("_id", 7);
        profile.put("name", "Sbor");
        profile.put("event_color", "#1565C0");
        // Numbers are stored comma-terminated; after the upgrade the first list entry is the bare
        // number.
        profile.put("event_numbers", "+420777111222,");
        profile.put("event_resend_numbers", "");
        profile.put("keywords", "POZAR,");
        old.insert("profile", null, profile);
        old.close();

        // The app's own readers open the file through DatabaseHelper.
        List<Call> calls = Utils.getAllCallsFromDatabase(app, null);
        List<SMSProfiles.SMSProfile> profiles = SMSProfilesUtils.getSMSProfiles(app, null);

        assertEquals(7, DatabaseHelper.getInstance(app).getReadableDatabase().getVersion());
        assertEquals(1, calls.size());
        assertEquals(42, calls.get(0).getId());
        assertEquals("Brno, Cejl 1", calls.get(0).getAddress());
        assertEquals(1, profiles.size());
        SMSProfiles.SMSProfile kept = profiles.get(0);
        assertEquals(7, kept.eventId);
        assertEquals("+420777111222", kept.eventNumbers.get(0));
        // The old colour becomes exactly one style, for component 0 and of the background-colour
        // type, holding the parsed colour int.
        assertEquals(1, kept.styles.size());
        assertEquals(0, kept.styles.get(0).componentId);
        assertEquals(SMSProfiles.SMSProfile.Style.COMPONENT_BACKGROUND_COLOR, kept.styles.get(0).componentType);
        assertEquals(Color.parseColor("#1565C0"), kept.styles.get(0).componentValue);
    }

    @Test
    public void version4GetsBuiltInProfiles() {
        SQLiteDatabase old = oldDatabase(4);
        // The version-4 file has only a minimal calls table, and no profile survives from it.
        old.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, date TEXT)");
        old.close();

        assertBuiltInProfilesOnly();
    }

    private SQLiteDatabase oldDatabase(int version) {
        // The databases directory may not exist yet after a reset, and opening a file there needs
        // it.
        app.getDatabasePath(DatabaseStrings.DB_NAME).getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(DatabaseStrings.DB_NAME), null);
        // The version set here is the file's user version, which the helper reads to decide on an
        // upgrade.
        db.setVersion(version);
        return db;
    }

    private void assertBuiltInProfilesOnly() {
        List<SMSProfiles.SMSProfile> profiles = SMSProfilesUtils.getSMSProfiles(app, null);
        assertEquals(1, profiles.size());
        assertEquals("HZS výjezd", profiles.get(0).eventName);
        assertTrue(profiles.get(0).internalProfile);
        // The built-in profile's first style holds its background colour.
        assertEquals(Color.parseColor("#FFEB3B"), profiles.get(0).styles.get(0).componentValue);
    }
}
