/*
 * Exercises RingtoneActivity against a fake media store. setUp registers an in-memory SQL provider
 * under the "media" authority, fills it with four audio rows across the internal and external
 * volumes, grants storage read permission and registers the bundled sirens with the media player
 * shadow. Tests open the activity through open(), reach each tab's fragment through tab(), and
 * read list contents with titles() and the radio state with checkedRow(). tap() and
 * backAndChoose() act as the user and drain the main looper after each step, so posted work such
 * as playback, dialogs and finishing has run before the asserts.
 */
package cz.GalmeTra.VyjezdSMS;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import cz.GalmeTra.VyjezdSMS.Model.RingtoneItem;
import cz.GalmeTra.VyjezdSMS.Ui.Activities.RingtoneActivity;
import cz.GalmeTra.VyjezdSMS.Ui.Fragments.RingtonesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {

    /** The phone's media store: audio rows of the internal and external volumes, queried with SQL. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Holds one table per volume, named after the first path segment of the content URI, so
         * "internal" and "external" rows stay apart.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so the provider registered in each setUp
            // starts with empty tables.
            db = SQLiteDatabase.create(null);
            for (String volume : new String[]{"internal", "external"}) {
                // is_notification and is_music default to 0, though addAudio always sets both
                // explicitly.
                db.execSQL("CREATE TABLE " + volume + " (_id INTEGER PRIMARY KEY, title TEXT, title_key TEXT, _data TEXT,"
                        + " is_notification INTEGER DEFAULT 0, is_music INTEGER DEFAULT 0)");
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return db.query(uri.getPathSegments().get(0), projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(db.insert(uri.getPathSegments().get(0), null, values)));
        }

        @Override
        public String getType(Uri uri) {
            // The provider answers no type and changes no rows on delete or update; the tests only
            // ever insert through it.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * BELL is the URI of row 7, the only internal row flagged as a notification; SONG is a file
     * URI whose path equals row 20's _data.
     */
    private static final String BELL = "content://media/internal/audio/media/7";
    private static final String SONG = "file:///sdcard/Music/pisen.mp3";

    @Before
    public void setUp() throws Exception {
        // Must run before addAudio: it binds the provider to "media", the authority of MediaStore
        // URIs, so the resolver inserts below reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Only notification sounds belong in the phone tab, only music in "Moje zvuky".
        addAudio(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, 7, "Zvonek", 1, 0, null);
        // Budík and Poznámka are flagged neither notification nor music, so the first test expects
        // them in no tab.
        addAudio(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, 8, "Budík", 0, 0, null);
        addAudio(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 20, "Píseň", 0, 1, "/sdcard/Music/pisen.mp3");
        addAudio(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 21, "Poznámka", 0, 0, "/sdcard/Recordings/poznamka.m4a");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Gives each raw siren a duration in ShadowMediaPlayer; without registered media info the
        // shadow rejects a data source, so tapping a siren could not start playback.
        Host.registerSounds(app);
    }

    /**
     * Inserts one row through the content resolver; title_key is the lowercased title and a null
     * path leaves _data null, as for the internal rows.
     */
    private void addAudio(Uri volume, int id, String title, int notification, int music, String path) {
        ContentValues row = new ContentValues();
        row.put("_id", id);
        row.put("title", title);
        row.put("title_key", title.toLowerCase());
        row.put("_data", path);
        row.put("is_notification", notification);
        row.put("is_music", music);
        app.getContentResolver().insert(volume, row);
    }

    /**
     * The result is cast to RingtonesFragment, so every pager page must be that fragment type.
     */
    private static RingtonesFragment tab(RingtoneActivity activity, int position) {
        return (RingtonesFragment) ((ViewPager) activity.findViewById(R.id.ringtone_tab_view)).getAdapter()
                .instantiateItem((ViewPager) activity.findViewById(R.id.ringtone_tab_view), position);
    }

    /**
     * Titles come from the list adapter in its order, regardless of which rows are laid out on
     * screen.
     */
    private static List<String> titles(RingtonesFragment tab) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tab.getListAdapter().getCount(); i++) {
            titles.add(((RingtoneItem) tab.getListAdapter().getItem(i)).title);
        }
        return titles;
    }

    /**
     * Builds each row's view afresh (convertView null) and reads its rbtn_value radio button;
     * returns the first checked index, or -1 when none is checked, as for the siren tab when BELL
     * is passed in.
     */
    private static int checkedRow(RingtonesFragment tab) {
        ListView list = tab.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((RadioButton) list.getAdapter().getView(i, null, list).findViewById(R.id.rbtn_value)).isChecked()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * getChildAt counts from the first visible row, so with the list at the top position 4 is
     * child 4; a row scrolled out of view would give a null child.
     */
    private static void tap(RingtonesFragment tab, int position) {
        ListView list = tab.getListView();
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Back raises a confirmation AlertDialog; the looper must idle before reading the latest
     * dialog and again after the click so the finish and result are applied.
     */
    private static void backAndChoose(Activity activity, int button) {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A null sound adds no extra at all rather than a null extra; setup() takes the activity
     * through create, start and resume, and the idle drains work it posts.
     */
    private static RingtoneActivity open(String sound) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RingtoneActivity.class);
        if (sound != null) {
            intent.putExtra(RingtoneActivity.SELECTED_SOUND_INTENT_DATA, sound);
        }
        RingtoneActivity activity = Robolectric.buildActivity(RingtoneActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void tabsListAppSirensPhoneNotificationSoundsAndMusic() {
        RingtoneActivity activity = open(null);

        TabLayout tabs = activity.findViewById(R.id.ringtone_tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals(Arrays.asList("Aplikace", "Telefon", "Moje zvuky"), Arrays.asList(tabs.getTabAt(0).getText().toString(),
                tabs.getTabAt(1).getText().toString(), tabs.getTabAt(2).getText().toString()));
        List<String> sirens = titles(tab(activity, 0));
        assertEquals(19, sirens.size());
        assertEquals("Siréna 1", sirens.get(0));
        assertEquals(Arrays.asList("Zvonek"), titles(tab(activity, 1)));
        assertEquals(Arrays.asList("Píseň"), titles(tab(activity, 2)));
    }

    @Test
    public void tapPlaysAndSelectsAndSaveReturnsTheSound() {
        RingtoneActivity activity = open(null);
        RingtonesFragment sirens = tab(activity, 0);
        // Nothing is passed in, so the checked row here comes from the app's stored setting.
        assertEquals(1, checkedRow(sirens));   // the stored default, siren 2

        // Position 4 is the fifth row; the asserts below expect it to start playing siren5 and to
        // become the checked row.
        tap(sirens, 4);

        String siren5 = RingtoneItem.resIdToUri(activity, R.raw.siren5).toString();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.getMediaPlayer()).getState());
        assertEquals(siren5, shadowOf(activity.getMediaPlayer()).getSourceUri().toString());
        assertEquals(4, checkedRow(sirens));

        // Another tab stops the sound.
        ((ViewPager) activity.findViewById(R.id.ringtone_tab_view)).setCurrentItem(1);
        // Switching the pager page releases the player, so getMediaPlayer returns null.
        assertNull(activity.getMediaPlayer());

        backAndChoose(activity, DialogInterface.BUTTON_POSITIVE);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(siren5, shadowOf(activity).getResultIntent().getStringExtra(RingtoneActivity.SELECTED_SOUND_INTENT_DATA));
    }

    @Test
    public void tabChangeAfterRecreationStopsTheSound() {
        // recreate() replaces the activity with a new instance; the test shows the new instance
        // still stops playback when the page changes.
        RingtoneActivity activity = Robolectric.buildActivity(RingtoneActivity.class).setup().recreate().get();
        tap(tab(activity, 0), 4);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.getMediaPlayer()).getState());

        ((ViewPager) activity.findViewById(R.id.ringtone_tab_view)).setCurrentItem(1);
        assertNull(activity.getMediaPlayer());
    }

    @Test
    public void discardReturnsNoSound() {
        RingtoneActivity activity = open(null);
        // registerSounds covers only raw sirens, so the bell URI gets its own 1000 ms media info
        // before it is tapped.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(BELL)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Row 0 of the phone tab is Zvonek, the BELL sound.
        tap(tab(activity, 1), 0);

        // The negative button ends with RESULT_CANCELED, no result intent and the player released.
        backAndChoose(activity, DialogInterface.BUTTON_NEGATIVE);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
        assertNull(activity.getMediaPlayer());
    }

    @Test
    public void soundPassedInIsCheckedInItsOwnTab() {
        // Each passed-in sound is checked only in the tab that lists it: BELL at row 0 of tab 1
        // and nowhere in tab 0, SONG at row 0 of tab 2 and nowhere in tab 1.
        RingtoneActivity bell = open(BELL);
        assertEquals(-1, checkedRow(tab(bell, 0)));
        assertEquals(0, checkedRow(tab(bell, 1)));

        RingtoneActivity song = open(SONG);
        assertEquals(-1, checkedRow(tab(song, 1)));
        assertEquals(0, checkedRow(tab(song, 2)));
    }
}
