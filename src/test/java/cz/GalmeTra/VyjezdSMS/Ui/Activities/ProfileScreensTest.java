/*
 * Robolectric tests for the profile list, the profile editor and the style screen, driven through
 * clicks and checked against what SMSProfilesUtils reads back from storage. The database is reset
 * before each test, and the tests then expect the built-in "HZS výjezd" profile to be the only one
 * stored. The editor gets its numbers, keywords, image, sound and style from activities it starts
 * for a result, and the tests answer those with receiveResult. The save helper backs out of a
 * screen and presses the save or discard button in the dialog that back opens.
 */
package cz.GalmeTra.VyjezdSMS.Ui.Activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import cz.GalmeTra.VyjezdSMS.Host;
import cz.GalmeTra.VyjezdSMS.Model.SMSProfiles;
import cz.GalmeTra.VyjezdSMS.R;
import cz.GalmeTra.VyjezdSMS.Ui.Fragments.KeywordsFragment;
import cz.GalmeTra.VyjezdSMS.Ui.Fragments.PhoneNumbersFragment;
import cz.GalmeTra.VyjezdSMS.Ui.Fragments.ResendPhoneNumbersFragment;
import cz.GalmeTra.VyjezdSMS.Utils.SMSProfilesUtils;
import cz.galmetra.colorpicker.ColorPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static cz.GalmeTra.VyjezdSMS.Ui.Activities.NumbersScreensTest.delete;
import static cz.GalmeTra.VyjezdSMS.Ui.Activities.NumbersScreensTest.idle;
import static cz.GalmeTra.VyjezdSMS.Ui.Activities.NumbersScreensTest.open;
import static cz.GalmeTra.VyjezdSMS.Ui.Activities.NumbersScreensTest.page;
import static cz.GalmeTra.VyjezdSMS.Ui.Activities.NumbersScreensTest.typeInto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.resetDatabase();
    }

    @Test
    public void listTapOpensProfileAndDeleteRemovesRowAndImage() {
        SMSProfiles.SMSProfile drill = SMSProfilesUtils.createDefaultSMSProfile();
        drill.eventName = "Cvičení";
        // The inserted profile gets the id that both the list tap and the thumbnail file name
        // depend on.
        int id = (int) SMSProfilesUtils.insertExternalProfile(app, null, drill);
        SMSProfilesUtils.saveBitmapToInternalStorage(app, String.valueOf(id), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));

        SMSProfilesActivity activity = Robolectric.buildActivity(SMSProfilesActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.sms_profiles_list_view);
        // The new profile is listed before the built-in one.
        assertEquals(Arrays.asList("Cvičení", "HZS výjezd"), names(list));
        list.performItemClick(null, 0, 0);
        assertEquals(id, shadowOf(activity).getNextStartedActivity().getIntExtra(SMSProfileActivity.PROFILE_ID_INTENT_DATA, 0));

        // The delete must drop the list row, the database record and the thumbnail file together.
        delete(list, 0);
        assertEquals(Collections.singletonList("HZS výjezd"), names(list));
        assertNull(SMSProfilesUtils.getSMSProfileFromDatabase(app, id));
        assertFalse(new File(app.getFilesDir(), "thumb_" + id).exists());
        assertEquals(1, SMSProfilesUtils.getSMSProfiles(app, null).size());
    }

    @Test
    public void newProfileTakesEachResultIntoItsListAndSaveInsertsIt() throws Exception {
        ActivityController<SMSProfilesActivity> profiles = Robolectric.buildActivity(SMSProfilesActivity.class).setup();
        profiles.get().findViewById(R.id.add_profile).performClick();
        SMSProfileActivity editor = open(shadowOf(profiles.get()).getNextStartedActivity());
        ViewPager tabs = editor.findViewById(R.id.profile_tab_view);
        assertEquals(3, tabs.getAdapter().getCount());

        ((EditText) editor.findViewById(R.id.profile_name)).setText("Cvičení");
        page(editor, PhoneNumbersFragment.class).findViewById(R.id.add_number).performClick();
        typeInto(editor, "+420601000001");
        page(editor, KeywordsFragment.class).findViewById(R.id.add_new_keyword).performClick();
        typeInto(editor, "CVIČENÍ");
        // The resend page is the third tab; it is switched to and the looper drained so its
        // fragment exists before page looks for it.
        tabs.setCurrentItem(2);
        idle();
        page(editor, ResendPhoneNumbersFragment.class).findViewById(R.id.add_number).performClick();
        typeInto(editor, "+420601000002");

        File picked = new File(app.getCacheDir(), "picked.png");
        // A real PNG is written so the editor has a readable image at the picked file URI.
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        editor.findViewById(R.id.profile_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        editor.findViewById(R.id.profile_sound).performClick();
        ShadowActivity.IntentForResult sound = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(sound.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneActivity.SELECTED_SOUND_INTENT_DATA, "content://sounds/7"));

        save(editor, AlertDialog.BUTTON_POSITIVE);
        // The only other profile is the built-in one, and the new profile sorts first, as the list
        // check below also shows.
        SMSProfiles.SMSProfile saved = SMSProfilesUtils.getSMSProfiles(app, null).get(0);
        assertEquals("Cvičení", saved.eventName);
        assertEquals(Collections.singletonList("+420601000001"), saved.eventNumbers);
        assertEquals(Collections.singletonList("CVIČENÍ"), saved.keywords);
        assertEquals(Collections.singletonList("+420601000002"), saved.eventResendNumbers);
        assertEquals("content://sounds/7", saved.eventSound);
        // The picked image is stored under "thumb_" plus the new profile's id, in the app's files
        // directory.
        assertEquals("thumb_" + saved.eventId, saved.eventImage);
        assertTrue(new File(app.getFilesDir(), saved.eventImage).exists());

        // Pausing and resuming the list screen has to reload the profiles so the new one appears.
        profiles.pause().resume();
        assertEquals(Arrays.asList("Cvičení", "HZS výjezd"), names(profiles.get().findViewById(R.id.sms_profiles_list_view)));
    }

    @Test
    public void storedProfileIsUpdatedOnSaveAndKeptOnDiscard() {
        SMSProfilesActivity profiles = Robolectric.buildActivity(SMSProfilesActivity.class).setup().get();
        ((ListView) profiles.findViewById(R.id.sms_profiles_list_view)).performItemClick(null, 0, 0);
        Intent tap = shadowOf(profiles).getNextStartedActivity();

        SMSProfileActivity editor = open(tap);
        // The built-in profile has no keyword tab.
        assertEquals(2, ((ViewPager) editor.findViewById(R.id.profile_tab_view)).getAdapter().getCount());
        ((CompoundButton) editor.findViewById(R.id.profile_find_address)).performClick();
        // Discarding keeps the stored flag true, which also shows that the built-in profile starts
        // with it set.
        save(editor, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(stored(tap).findAddress);

        editor = open(tap);
        ((CompoundButton) editor.findViewById(R.id.profile_find_address)).performClick();
        // Flipping it again and saving stores false.
        save(editor, AlertDialog.BUTTON_POSITIVE);
        SMSProfiles.SMSProfile saved = stored(tap);
        assertFalse(saved.findAddress);
        assertTrue(saved.internalProfile);
        // The saved profile must still be the internal one with its matching rule intact. A count
        // of one shows that saving updated the record rather than adding a new one.
        assertTrue(SMSProfilesUtils.matchProfileRegexpSMS(saved, "HZS: 17.12.2026 14:30 DN VYPR Praha 4, Nuselská 12; 2 osobní auta"));
        assertEquals(1, SMSProfilesUtils.getSMSProfiles(app, null).size());
    }

    /**
     * Native graphics mode lets the colour wheel render and answer the touch with an actual
     * colour.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void styleScreenReturnsPickedSizeStyleAndColour() {
        SMSProfileActivity editor = Robolectric.buildActivity(SMSProfileActivity.class).setup().get();
        ((EditText) editor.findViewById(R.id.profile_name)).setText("Cvičení");
        editor.findViewById(R.id.profile_style).performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        ActivitySMSProfileStyle style = open(started.intent);

        // Tapping the call text selects it as the component whose size, style and colour the
        // property panel then edits.
        style.findViewById(R.id.eventCall).performClick();
        ViewGroup properties = style.findViewById(R.id.ll_component_properties);
        ((SeekBar) properties.findViewById(R.id.sb_component_value)).setProgress(30);
        ((Spinner) properties.findViewById(R.id.sp_component_value)).setSelection(ActivitySMSProfileStyle.BOLD_TEXT_STYLE);
        idle();
        properties.findViewById(R.id.iv_component_value).performClick();
        idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView wheel = find(picker.getWindow().getDecorView(), ColorPickerView.class);
        // The outer ring's first colour lies right of the centre: full saturation at hue 0.
        float radius = (Math.min(wheel.getWidth(), wheel.getHeight()) - 2 * wheel.getPaddingLeft()) / 2f;
        // With a 200 by 200 wheel and padding 10 the radius is (200 - 20) / 2 = 90, so the touch
        // lands at x = 100 + 90 × 11 / 11.5 ≈ 186.1, y = 100. The left padding stands for both
        // sides.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                wheel.getWidth() / 2f + radius * 11 / 11.5f, wheel.getHeight() / 2f, 0));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        save(style, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(style).getResultCode());
        // The style screen's result has to be passed back by hand before the editor is saved.
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(style).getResultIntent());
        save(editor, AlertDialog.BUTTON_POSITIVE);

        SMSProfiles.SMSProfile saved = SMSProfilesUtils.getSMSProfiles(app, null).get(0);
        assertEquals("Cvičení", saved.eventName);
        // Each style value is looked up by component and property type, and colour, size and style
        // must all come back as they were set.
        assertEquals(30, styleValue(saved, ActivitySMSProfileStyle.CALL_EVENT, SMSProfiles.SMSProfile.Style.COMPONENT_TEXT_SIZE));
        assertEquals(ActivitySMSProfileStyle.BOLD_TEXT_STYLE, styleValue(saved, ActivitySMSProfileStyle.CALL_EVENT, SMSProfiles.SMSProfile.Style.COMPONENT_TEXT_STYLE));
        assertEquals(Color.RED, styleValue(saved, ActivitySMSProfileStyle.CALL_EVENT, SMSProfiles.SMSProfile.Style.COMPONENT_TEXT_COLOR));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void styleScreenOpensWithoutProfileAndSliderStartsAtTheTextSize() {
        // The style screen is started with no intent extras, so it must open without a profile.
        ActivitySMSProfileStyle style = Robolectric.buildActivity(ActivitySMSProfileStyle.class).setup().get();
        TextView call = style.findViewById(R.id.eventCall);
        call.performClick();
        SeekBar size = style.findViewById(R.id.sb_component_value);
        // The layout's 32sp, two pixels each on this screen.
        assertEquals(32, size.getProgress());
        size.setProgress(40);
        assertEquals(80, call.getTextSize(), 0);
    }

    /** Back on a changed editing screen, then the dialog's save or discard button. */
    private static void save(Activity screen, int button) {
        // Back on a changed screen opens the save dialog. Once the pressed button's work has been
        // drained, the screen must be finishing.
        screen.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
        assertTrue(screen.isFinishing());
    }

    private SMSProfiles.SMSProfile stored(Intent tap) {
        // A tap intent without the id extra falls back to id 0.
        return SMSProfilesUtils.getSMSProfileFromDatabase(app, tap.getIntExtra(SMSProfileActivity.PROFILE_ID_INTENT_DATA, 0));
    }

    private static int styleValue(SMSProfiles.SMSProfile profile, int component, int type) {
        // The lookup relies on Style equality matching on component and type. A missing pair gives
        // index -1, and get then throws.
        return profile.styles.get(profile.styles.indexOf(new SMSProfiles.SMSProfile.Style(component, type))).componentValue;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The profile list adapter holds profile objects, and only their names are compared.
            names.add(((SMSProfiles.SMSProfile) list.getAdapter().getItem(i)).eventName);
        }
        return names;
    }

    /**
     * Searches depth-first, parent before children, and returns the first view of the type or
     * null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
