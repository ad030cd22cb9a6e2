/*
 * Exercises MainActivity's call history and its toolbar and start-up prompts. Calls are written
 * straight into the database with store(), and the activity is built afterwards so it loads them,
 * except in the refresh test. Helpers idle the main looper before reading the list or a snackbar,
 * because the activity posts its updates there. The prompt tests set the permission and system
 * states first, since the activity checks them while it is being set up.
 */
package cz.GalmeTra.VyjezdSMS;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cz.GalmeTra.VyjezdSMS.Model.Call;
import cz.GalmeTra.VyjezdSMS.Ui.Activities.MainActivity;
import cz.GalmeTra.VyjezdSMS.Ui.Activities.SMSNumbersSettingsActivity;
import cz.GalmeTra.VyjezdSMS.Ui.Activities.SettingsActivity;
import cz.GalmeTra.VyjezdSMS.Ui.Activities.ViewSMSActivity;
import cz.GalmeTra.VyjezdSMS.Utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.resetDatabase();
    }

    /**
     * Stores a call with a fixed time, type and subtype, and writes the row id returned by the
     * insert back into the call, so later checks can compare ids.
     */
    private Call store(String date, String address) {
        Call call = new Call();
        call.setDate(date);
        call.setTime("14:30");
        call.setType(1);
        call.setSubType("Vyproštění osob");
        call.setAddress(address);
        call.setId((int) Utils.insertCallData(app, null, call));
        return call;
    }

    /**
     * Idles first so a reload posted by the activity has finished, then reads the addresses in
     * adapter order.
     */
    private static List<String> shownAddresses(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.summary_list_view);
        List<String> addresses = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            addresses.add(((Call) list.getAdapter().getItem(i)).getAddress());
        }
        return addresses;
    }

    /**
     * Returns null when no snackbar is showing, which the prompt tests rely on.
     */
    private static TextView snackbarText(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(com.google.android.material.R.id.snackbar_text);
    }

    private static void clickSnackbarAction(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // The second idle lets whatever the action posts, a reload or the next prompt, take effect
        // before the test checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void callsAreListedNewestFirst() {
        store("11.12.2026", "Brno, Lidická 3");
        store("17.12.2026", "Praha 4, Nuselská 12");
        store("2.12.2026", "Ostrava, Nádražní 1");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Days 11, 17 and 2 of the same month come out as 17, 11, 2; plain text order would give
        // 2, 17, 11 descending, so the list is ordered by real date.
        assertEquals(Arrays.asList("Praha 4, Nuselská 12", "Brno, Lidická 3", "Ostrava, Nádražní 1"), shownAddresses(main));
        ListView list = main.findViewById(R.id.summary_list_view);
        assertEquals("Praha 4, Nuselská 12", ((TextView) list.getChildAt(0).findViewById(R.id.call_address)).getText().toString());
    }

    @Test
    public void tapOpensTheCallWithoutRinging() throws Exception {
        store("11.12.2026", "Brno, Lidická 3");
        Call newest = store("17.12.2026", "Praha 4, Nuselská 12");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.summary_list_view);

        // Position 0 is the newest call, because the list is ordered by date.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewSMSActivity.class.getName(), opened.getComponent().getClassName());
        // Sounds are registered so a tone could play if the view tried, which makes the zero
        // player count meaningful.
        Host.registerSounds(app);
        final int[] players = {0};
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players[0]++);
        ViewSMSActivity view = Robolectric.buildActivity(ViewSMSActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(newest.getAddress(), ((TextView) view.findViewById(R.id.eventCallLocation)).getText().toString());
        // Five seconds pass without any MediaPlayer being created, so opening a call from history
        // makes no sound.
        assertEquals(0, players[0]);
    }

    @Test
    public void deletedCallsComeBackOnUndoUnderTheirIdsAndOrder() {
        store("2.12.2026", "Ostrava, Nádražní 1");
        Call older = store("11.12.2026", "Brno, Lidická 3");
        Call newer = store("14.12.2026", "Plzeň, Americká 2");
        store("17.12.2026", "Praha 4, Nuselská 12");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.summary_list_view);

        // Long press selects; the lower row is picked first.
        list.setItemChecked(2, true);
        // In list order the rows are Praha, Plzeň, Brno, Ostrava, so rows 2 and 1 select Brno and
        // Plzeň.
        list.setItemChecked(1, true);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.action_delete).performClick();

        assertEquals(Arrays.asList("Praha 4, Nuselská 12", "Ostrava, Nádražní 1"), shownAddresses(main));
        // Deletion removes the two rows from the database as well as from the list.
        assertEquals(2, Utils.getAllCallsFromDatabase(app, null).size());
        assertEquals(app.getString(R.string.label_restore_call), snackbarText(main).getText().toString());

        clickSnackbarAction(main);

        assertEquals(Arrays.asList("Praha 4, Nuselská 12", "Plzeň, Americká 2", "Brno, Lidická 3", "Ostrava, Nádražní 1"),
                shownAddresses(main));
        List<Integer> ids = new ArrayList<>();
        for (Call call : Utils.getAllCallsFromDatabase(app, null)) {
            ids.add(call.getId());
        }
        assertEquals(4, ids.size());
        // The undo restores the rows under their earlier ids, not as new rows with fresh ids.
        assertTrue(ids.containsAll(Arrays.asList(older.getId(), newer.getId())));
    }

    @Test
    public void deselectedRowIsNeitherDeletedNorDoubledByUndo() {
        store("11.12.2026", "Brno, Lidická 3");
        store("17.12.2026", "Praha 4, Nuselská 12");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.summary_list_view);

        list.setItemChecked(0, true);
        list.setItemChecked(1, true);
        // Row 0 is the newest call; unchecking it leaves only row 1, the older call, to be
        // deleted.
        list.setItemChecked(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.action_delete).performClick();
        clickSnackbarAction(main);

        assertEquals(Arrays.asList("Praha 4, Nuselská 12", "Brno, Lidická 3"), shownAddresses(main));
        // Two rows after undo means the unchecked call was neither deleted nor inserted a second
        // time.
        assertEquals(2, Utils.getAllCallsFromDatabase(app, null).size());
    }

    @Test
    public void pullToRefreshReloadsCalls() throws Exception {
        // The activity is built before the call is stored, so only a refresh can bring the call
        // into the list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        store("17.12.2026", "Praha 4, Nuselská 12");
        ViewGroup swipe = main.findViewById(R.id.swiperefresh);

        long now = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 160, 10, 0));
        // Moves are sent at y = 20, 50, … 410, fourteen steps of 30 px, which drags 400 px down
        // from the press at y = 10.
        for (int y = 20; y <= 410; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 160, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 160, 410, 0));
        // Robolectric draws no frames: the spinner's animation is ended by hand, as a frame would.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < swipe.getChildCount(); i++) {
            // Only children with a running animation are ended.
            if (swipe.getChildAt(i).getAnimation() != null) {
                animationEnd.invoke(swipe.getChildAt(i));
            }
        }

        assertEquals(Arrays.asList("Praha 4, Nuselská 12"), shownAddresses(main));
    }

    @Test
    public void powerItemTogglesAndShowsTheState() {
        AppSettings.setApplicationPowerOn(app, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = main.findViewById(R.id.main_toolbar);
        MenuItem power = toolbar.getMenu().findItem(R.id.power_control);
        // With power off, the item's title offers to switch it on.
        assertEquals(app.getString(R.string.app_power_on), power.getTitle().toString());

        toolbar.getMenu().performIdentifierAction(R.id.power_control, 0);

        assertTrue(AppSettings.isApplicationPowerOn(app));
        // One tap switches power on and changes the same MenuItem's title to the switch-off label.
        assertEquals(app.getString(R.string.app_power_off), power.getTitle().toString());
    }

    @Test
    public void menuOpensSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ((Toolbar) main.findViewById(R.id.main_toolbar)).getMenu().performIdentifierAction(R.id.action_settings, 0);

        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The array order matters, because the permission request is compared element by element.
     */
    private static final String[] TELEPHONE_PERMISSIONS = {Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS,
            Manifest.permission.SEND_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE};

    @Test
    public void firstStartAsksForTelephonePermissions() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // On a first start nothing is granted, so setup asks for all five permissions with request
        // code 3.
        assertEquals(3, request.requestCode);
        assertArrayEquals(TELEPHONE_PERMISSIONS, request.requestedPermissions);
    }

    /** Everything the widget and numbers prompts wait for: permissions, battery, overlay, Do Not Disturb. */
    private void grantAll() {
        shadowOf(app).grantPermissions(TELEPHONE_PERMISSIONS);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
    }

    @Test
    public void widgetPromptLeadsToNumbersPromptThatOpensNumbers() {
        grantAll();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With everything granted, no permission request is made.
        assertNull(shadowOf(main).getLastRequestedPermission());
        // The widget prompt is shown in upper case and comes before the numbers prompt.
        assertEquals(app.getString(R.string.create_widget_message).toUpperCase(), snackbarText(main).getText().toString());

        clickSnackbarAction(main);
        assertEquals(app.getString(R.string.add_sms_numbers_message), snackbarText(main).getText().toString());
        clickSnackbarAction(main);

        assertEquals(SMSNumbersSettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void numbersPromptOnlyWhileNoNumbersAndNoneWithoutPermissions() {
        grantAll();
        // With the widget already marked as shown, the numbers prompt comes first.
        AppSettings.setWidgetDisplayed(app, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(app.getString(R.string.add_sms_numbers_message), snackbarText(main).getText().toString());

        // Numbers are stored keyed by themselves in the sms_numbers file; one stored number is
        // enough to suppress the prompt.
        app.getSharedPreferences("sms_numbers", 0).edit().putString("+420777123456", "+420777123456").commit();
        assertNull(snackbarText(Robolectric.buildActivity(MainActivity.class).setup().get()));

        app.getSharedPreferences("sms_numbers", 0).edit().clear().commit();
        ShadowSettings.setCanDrawOverlays(false);
        // Without the overlay permission no prompt appears, even though no numbers are stored.
        assertNull(snackbarText(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }
}
