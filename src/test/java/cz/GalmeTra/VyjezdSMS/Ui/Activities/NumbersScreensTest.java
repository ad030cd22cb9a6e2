/*
 * Robolectric tests that drive the number-list screens through real clicks and then check the
 * SharedPreferences files those screens write. FakeContacts answers the contacts queries made when
 * a contact is picked. The static helpers start the add dialogs and hand back their results,
 * delete rows through the action mode, open started activities and find tab pages.
 * ProfileScreensTest imports these same helpers statically, so changing their behaviour affects
 * both classes. Posted work runs only when the tests drain the main looper.
 */
package cz.GalmeTra.VyjezdSMS.Ui.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import cz.GalmeTra.VyjezdSMS.R;
import cz.GalmeTra.VyjezdSMS.Ui.Fragments.BaseFragment;
import cz.GalmeTra.VyjezdSMS.Ui.Fragments.RegionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NumbersScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The phone's contacts: contact 7 has two numbers. */
    public static class FakeContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * A path under /contacts/ returns one row holding the contact id from the URI. Any other
         * query must pass selection arguments, and only id "7" gets its two numbers. Each row has
         * a single value, so the caller's projection must name exactly one column or MatrixCursor
         * rejects the row.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getPath().startsWith("/contacts/")) {
                cursor.addRow(new Object[]{uri.getLastPathSegment()});
            } else if ("7".equals(selectionArgs[0])) {
                cursor.addRow(new Object[]{"+420601000001"});
                cursor.addRow(new Object[]{"+420601000002"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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

    /**
     * The second tab lists regions, and tapping the first one must open RegionNumbersActivity for
     * the region_praha file. A checked number is stored with itself as both key and value.
     */
    @Test
    public void regionNumbersAreCheckedOneByOneOrAllAtOnce() {
        SMSNumbersSettingsActivity numbers = Robolectric.buildActivity(SMSNumbersSettingsActivity.class).setup().get();
        ((ViewPager) numbers.findViewById(R.id.phone_number_tab_view)).setCurrentItem(1);
        idle();
        ListView regions = page(numbers, RegionFragment.class).findViewById(R.id.telephone_number_list_view);
        regions.performItemClick(null, 0, 0);

        RegionNumbersActivity region = open(shadowOf(numbers).getNextStartedActivity());
        ListView list = region.findViewById(R.id.telephone_number_list_view);
        list.performItemClick(null, 0, 0);
        assertEquals("+420999000001", prefs("region_praha").getString("+420999000001", null));
        // A second tap on the same row clears the stored number, which leaves the file empty.
        list.performItemClick(null, 0, 0);
        assertTrue(prefs("region_praha").getAll().isEmpty());

        region.findViewById(R.id.select_all_checkbox).performClick();
        assertEquals("+420999000001", prefs("region_praha").getString("+420999000001", null));
        // The activity is rebuilt from the same intent, so the checkbox state has to be read back
        // from the stored preferences rather than kept in memory.
        region = Robolectric.buildActivity(RegionNumbersActivity.class, region.getIntent()).setup().get();
        assertTrue(((CheckBox) region.findViewById(R.id.select_all_checkbox)).isChecked());
        region.findViewById(R.id.select_all_checkbox).performClick();
        assertTrue(prefs("region_praha").getAll().isEmpty());
    }

    /**
     * The contacts provider and the READ_CONTACTS permission have to be in place before any screen
     * reaches the contact picker. The same scenario then runs against each screen and its own
     * preferences file.
     */
    @Test
    public void numberScreensAddDeleteUndoAndSave() {
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        numberScreen(SMSNumbersSettingsActivity.class, "sms_numbers");
        numberScreen(ResendSMSNumbersSettingsActivity.class, "resend_sms_numbers");
        numberScreen(AnswerSMSNumbersSettingsActivity.class, "answer_sms_numbers");
    }

    /** Stored +...09; adds +...03 typed and contact 7's two numbers, deletes +...09 and undoes it, deletes +...03, saves. */
    private void numberScreen(Class<? extends Activity> screen, String file) {
        // A stored number is seeded first so that the delete, undo and save steps have an existing
        // entry to act on.
        prefs(file).edit().putString("+420601000009", "+420601000009").commit();
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        View page = page(activity, BaseFragment.class);
        ListView list = page.findViewById(R.id.telephone_number_list_view);

        page.findViewById(R.id.add_number).performClick();
        page.findViewById(R.id.ll_dial_method).performClick();
        typeInto(activity, "+420601000003");
        // Unsaved changes make back show a dialog instead of finishing, and dismissing it returns
        // to the screen for the next step.
        activity.onBackPressed();
        assertFalse(screen.getSimpleName(), activity.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();
        page.findViewById(R.id.ll_contact_method).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The returned contact URI ends in "7", so the screen's follow-up query to FakeContacts
        // yields two numbers.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        // The stored number comes first, then the typed one, then the contact's numbers in the
        // order the provider returned them.
        assertEquals(Arrays.asList("+420601000009", "+420601000003", "+420601000001", "+420601000002"), items(list));

        delete(list, 0);
        assertEquals(Arrays.asList("+420601000003", "+420601000001", "+420601000002"), items(list));
        page.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // Undo puts the restored number at the end, not back at position 0.
        assertEquals(Arrays.asList("+420601000003", "+420601000001", "+420601000002", "+420601000009"), items(list));
        // Position 0 now holds +420601000003, so that typed number is the one left out of the
        // saved set.
        delete(list, 0);

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        // The values are compared as a set because the order of a preferences map is not defined.
        assertEquals(new HashSet<>(Arrays.asList("+420601000009", "+420601000001", "+420601000002")),
                new HashSet<>(prefs(file).getAll().values()));
    }

    /**
     * Checking all and then unchecking one row must leave the stored file empty even after
     * recreation reruns the activity's setup.
     */
    @Test
    public void regionNumberUncheckedAfterCheckAllStaysUncheckedOnRecreation() {
        Intent intent = new Intent(app, RegionNumbersActivity.class).putExtra("region_name", "region_praha");
        ActivityController<RegionNumbersActivity> region = Robolectric.buildActivity(RegionNumbersActivity.class, intent).setup();
        region.get().findViewById(R.id.select_all_checkbox).performClick();
        ((ListView) region.get().findViewById(R.id.telephone_number_list_view)).performItemClick(null, 0, 0);
        region.recreate();
        assertTrue(prefs("region_praha").getAll().isEmpty());
    }

    @Test
    public void numberAddedAfterRecreationIsShown() {
        prefs("resend_sms_numbers").edit().putString("+420601000009", "+420601000009").commit();
        Activity activity = Robolectric.buildActivity(ResendSMSNumbersSettingsActivity.class).setup().recreate().get();
        View page = page(activity, BaseFragment.class);
        page.findViewById(R.id.add_number).performClick();
        typeInto(activity, "+420601000003");
        assertEquals(Arrays.asList("+420601000009", "+420601000003"), items(page.<ListView>findViewById(R.id.telephone_number_list_view)));
    }

    @Test
    public void discardKeepsStoredNumbersAndNoChangeClosesAtOnce() {
        prefs("sms_numbers").edit().putString("+420601000009", "+420601000009").commit();
        SMSNumbersSettingsActivity activity = Robolectric.buildActivity(SMSNumbersSettingsActivity.class).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(SMSNumbersSettingsActivity.class).setup().get();
        delete(page(activity, BaseFragment.class).<ListView>findViewById(R.id.telephone_number_list_view), 0);
        // After a delete, back asks first, and the negative button leaves the stored file as it
        // was.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals("+420601000009", prefs("sms_numbers").getString("+420601000009", null));
    }

    @Test
    public void addDialogsRefuseEmptyInput() {
        Activity number = Robolectric.buildActivity(AddNewTelephoneNumberActivity.class).setup().get();
        number.findViewById(R.id.add_new_telephone_number_button).performClick();
        assertEquals(app.getString(R.string.telephone_number_missing), ShadowToast.getTextOfLatestToast());
        assertFalse(number.isFinishing());

        Activity keyword = Robolectric.buildActivity(AddNewKeywordActivity.class).setup().get();
        keyword.findViewById(R.id.add_new_keyword).performClick();
        assertEquals(app.getString(R.string.keyword_missing), ShadowToast.getTextOfLatestToast());
        assertFalse(keyword.isFinishing());
    }

    /** Runs the add dialog the host started with the typed value and hands its result back. */
    static void typeInto(Activity host, String value) {
        // Must follow a click that started the add dialog for a result, otherwise there is no
        // started intent to read.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        Activity dialog = open(started.intent);
        // Anything that is not the keyword dialog is treated as the phone-number dialog.
        boolean keyword = dialog instanceof AddNewKeywordActivity;
        ((EditText) dialog.findViewById(keyword ? R.id.new_keyword_edit_text : R.id.new_telephone_number_edit_text)).setText(value);
        dialog.findViewById(keyword ? R.id.add_new_keyword : R.id.add_new_telephone_number_button).performClick();
        assertTrue(dialog.isFinishing());
        // The dialog's result code and intent are passed back to the host as its activity result.
        shadowOf(host).receiveResult(started.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    /** Checks the row as a long press does, starting the selection, then taps the action mode's delete. */
    static void delete(ListView list, int position) {
        list.setItemChecked(position, true);
        // The looper is drained so the action mode's menu exists before its delete item is looked
        // up.
        idle();
        // The delete item lives in the action mode bar outside the list's page, which is why the
        // search starts from the root view.
        list.getRootView().findViewById(R.id.action_delete).performClick();
        // A snackbar still shown leaves with an animation before the next one comes in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        try {
            // The intent needs an explicit component, and the caller's T must match that class or
            // the unchecked cast fails at the call site.
            return (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The view of the activity's tab page that shows the given fragment type. */
    static View page(Activity activity, Class<? extends Fragment> type) {
        // Only fragments the manager already holds are searched, so tests switch to a tab and
        // drain the looper before asking for its page. The first fragment of the given type wins.
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter's items are expected to be plain strings.
            items.add((String) list.getAdapter().getItem(i));
        }
        return items;
    }

    static void idle() {
        // Runs every task that is due on the main looper, including clicks posted by views, dialog
        // callbacks and snackbar work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences prefs(String name) {
        // These are the same files the screens open, so the tests can seed them before a screen
        // starts and read them after it closes.
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
