/*
 * Edits one SMS profile in memory and writes it to the database only when the user saves. onCreate
 * loads the profile by id or starts from a default one, then wires the name, image, sound, style
 * and switches to it. It also gives the same object to the tab adapter, so the tabs work on its
 * lists directly. Picker screens report back through onActivityResult, which updates the profile,
 * marks the change and refreshes the tabs. Back and Up go through the save-or-discard dialog of
 * ConfirmationDialogBaseActivity; saving inserts a new profile or updates the stored one.
 */
package cz.GalmeTra.VyjezdSMS.Ui.Activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import cz.GalmeTra.VyjezdSMS.Model.SMSProfiles;
import cz.GalmeTra.VyjezdSMS.R;
import cz.GalmeTra.VyjezdSMS.Ui.Adapters.ProfilePageAdapter;
import cz.GalmeTra.VyjezdSMS.Ui.Fragments.KeywordsFragment;
import cz.GalmeTra.VyjezdSMS.Ui.Fragments.PhoneNumbersFragment;
import cz.GalmeTra.VyjezdSMS.Ui.Fragments.ResendPhoneNumbersFragment;
import cz.GalmeTra.VyjezdSMS.Utils.DatabaseImageLoaderAsync;
import cz.GalmeTra.VyjezdSMS.Utils.SMSProfilesUtils;
import cz.GalmeTra.VyjezdSMS.Utils.Utils;

import java.util.ArrayList;

/**
 * Editor of one SMS profile: name, header image, sound, style, the two switches and the tabs with
 * its numbers, keywords and resend numbers. Without PROFILE_ID_INTENT_DATA it edits a new profile.
 */
public class SMSProfileActivity extends ConfirmationDialogBaseActivity {
    /**
     * Identifier of this activity used in logs.
     */
    public static final String TAG = "SMS Profile Activity";
    /**
     * The _id of the profile to edit (int).
     */
    public static final String PROFILE_ID_INTENT_DATA = "PROFILE_ID_INTENT_DATA";
    /**
     * Request code for picking the header image, distinct from the tabs' 4 to 9, RingtoneActivity's
     * 1 and ActivitySMSProfileStyle's 10.
     */
    public static final int PICK_IMAGE_REQUEST_CODE = 11;

    /**
     * The one profile instance that every control and tab changes; nothing is stored until
     * onPositiveButtonClicked.
     */
    private SMSProfiles.SMSProfile smsProfile;
    /**
     * Notified after each handled result so the tabs reread the profile's lists.
     */
    private ProfilePageAdapter pagerAdapter;
    private EditText profileName;
    private ImageView profileImage;
    /**
     * The picked header image; written to internal storage only on save.
     */
    private Bitmap pickedImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_profile_activity);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing extra gives 0, and only ids above 0 are looked up.
        int profileId = getIntent().getIntExtra(PROFILE_ID_INTENT_DATA, 0);
        if (profileId > 0) {
            smsProfile = SMSProfilesUtils.getSMSProfileFromDatabase(this, profileId);
        }
        // Covers a missing id as well as a lookup that gave null.
        if (smsProfile == null) {
            smsProfile = SMSProfilesUtils.createDefaultSMSProfile();
        }
        // Empty lists are read back from the database as null. The tabs edit these lists in place.
        if (smsProfile.eventNumbers == null) smsProfile.eventNumbers = new ArrayList<>();
        if (smsProfile.keywords == null) smsProfile.keywords = new ArrayList<>();
        if (smsProfile.eventResendNumbers == null) smsProfile.eventResendNumbers = new ArrayList<>();
        // A default Styles object gives the style screen something to edit.
        if (smsProfile.styles == null) smsProfile.styles = new SMSProfiles.SMSProfile.Styles();

        profileName = findViewById(R.id.profile_name);
        profileName.setText(smsProfile.eventName);
        // Added after setText, so only the user's typing counts as a change.
        profileName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                dataHasChanged();
            }
        });

        profileImage = findViewById(R.id.profile_image);
        // Shows the stored image, or the placeholder for a profile without one.
        new DatabaseImageLoaderAsync(profileImage).execute(smsProfile.eventId);
        // Any image content can be picked; it comes back under PICK_IMAGE_REQUEST_CODE.
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
            }
        });

        findViewById(R.id.profile_sound).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SMSProfileActivity.this, RingtoneActivity.class);
                // The current sound is sent so the ringtone screen can start from it. The choice
                // returns under the same extra key.
                intent.putExtra(RingtoneActivity.SELECTED_SOUND_INTENT_DATA, smsProfile.eventSound);
                startActivityForResult(intent, RingtoneActivity.RINGTONE_ACTIVITY_REQUEST_CODE);
            }
        });

        findViewById(R.id.profile_style).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The style screen shows the name in its title.
                smsProfile.eventName = profileName.getText().toString();
                Intent intent = new Intent(SMSProfileActivity.this, ActivitySMSProfileStyle.class);
                // The profile travels to the style screen as a parcelled copy, so changes there
                // reach this screen only through onActivityResult.
                intent.putExtra(ActivitySMSProfileStyle.SMS_PROFILE_DATA_INTENT, smsProfile);
                startActivityForResult(intent, ActivitySMSProfileStyle.REQUEST_CODE);
            }
        });

        CompoundButton findAddress = findViewById(R.id.profile_find_address);
        findAddress.setChecked(smsProfile.findAddress);
        // The listener is set after setChecked, so showing the stored value does not count as a
        // change.
        findAddress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                smsProfile.findAddress = isChecked;
                dataHasChanged();
            }
        });

        CompoundButton defaultNumbers = findViewById(R.id.profile_default_numbers);
        defaultNumbers.setChecked(smsProfile.useDefaultNumbers);
        // This is set after setChecked for the same reason as the find-address switch.
        defaultNumbers.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                smsProfile.useDefaultNumbers = isChecked;
                dataHasChanged();
            }
        });

        ViewPager profileTab = findViewById(R.id.profile_tab_view);
        // Internal profiles have no keywords tab.
        pagerAdapter = new ProfilePageAdapter(getSupportFragmentManager(), this, smsProfile, smsProfile.internalProfile);
        profileTab.setAdapter(pagerAdapter);

        TabLayout tabLayout = findViewById(R.id.profile_tabs);
        tabLayout.setupWithViewPager(profileTab);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A cancelled picker changes nothing and leaves the change flag as it was.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Case labels must be distinct constants, so two of these request codes sharing a value
        // would fail to compile.
        switch (requestCode) {
            case PhoneNumbersFragment.ADD_TELEPHONE_NUMBER_ACTIVITY:
                // The typed number is appended to the list the numbers tab shows.
                smsProfile.eventNumbers.add(intent.getStringExtra("new_telephone_number"));
                break;
            case PhoneNumbersFragment.ADD_CONTACT_TELEPHONE_NUMBER_ACTIVITY:
                // One contact can give several numbers. A null result adds nothing, yet the code
                // after the switch still marks a change.
                ArrayList<String> numbers = Utils.getNumberFromContacts(this, intent);
                if (numbers != null) {
                    smsProfile.eventNumbers.addAll(numbers);
                }
                break;
            case KeywordsFragment.ADD_KEYWORD_ACTIVITY:
                // The new keyword is appended to the list the keywords tab shows.
                smsProfile.keywords.add(intent.getStringExtra("NEW_KEYWORD_INTENT_DATA"));
                break;
            case ResendPhoneNumbersFragment.ADD_TELEPHONE_NUMBER_ACTIVITY:
                // The resend tab uses the same extra key as the numbers tab; its own request code
                // sends the result here.
                smsProfile.eventResendNumbers.add(intent.getStringExtra("new_telephone_number"));
                break;
            case ResendPhoneNumbersFragment.ADD_CONTACT_TELEPHONE_NUMBER_ACTIVITY:
                ArrayList<String> resendNumbers = Utils.getNumberFromContacts(this, intent);
                if (resendNumbers != null) {
                    smsProfile.eventResendNumbers.addAll(resendNumbers);
                }
                break;
            case RingtoneActivity.RINGTONE_ACTIVITY_REQUEST_CODE:
                // This replaces the profile's sound with the one picked on the ringtone screen.
                smsProfile.eventSound = intent.getStringExtra(RingtoneActivity.SELECTED_SOUND_INTENT_DATA);
                break;
            case ActivitySMSProfileStyle.REQUEST_CODE:
                // Only the styles are taken: the tabs keep references to this profile's lists.
                SMSProfiles.SMSProfile styledProfile = intent.getParcelableExtra(ActivitySMSProfileStyle.SMS_PROFILE_DATA_INTENT);
                smsProfile.styles = styledProfile.styles;
                break;
            case PICK_IMAGE_REQUEST_CODE:
                // The picked image is kept only in memory and shown at once. If it can't be
                // decoded, the previous pick stays.
                Bitmap bitmap = SMSProfilesUtils.getImageBitmapFromURI(this, intent.getData());
                if (bitmap != null) {
                    pickedImage = bitmap;
                    profileImage.setImageBitmap(bitmap);
                }
                break;
            default:
                // Unknown request codes return before the change is marked and the tabs are
                // refreshed.
                return;
        }

        // The keyword tab does not mark the change itself.
        dataHasChanged();
        // Redraws the tabs so appended numbers and keywords appear.
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNegativeButtonClicked() {
        // Leaves the stored profile untouched.
        finish();
    }

    @Override
    public void onPositiveButtonClicked() {
        // The name is read only now, because the text watcher just sets the change flag.
        smsProfile.eventName = profileName.getText().toString();

        // An id of 0 marks a profile that has never been stored, such as the default one from
        // onCreate.
        if (smsProfile.eventId == 0) {
            // A new profile gets its id from the insert; its image file is named after that id.
            smsProfile.eventId = (int) SMSProfilesUtils.insertExternalProfile(this, null, smsProfile);
            // The image path is known only after the insert, so a second write stores it. For
            // example, insert id 12 gives an image file named "12", whose path updateSMSProfile
            // then saves.
            if (pickedImage != null) {
                smsProfile.eventImage = SMSProfilesUtils.saveBitmapToInternalStorage(this, String.valueOf(smsProfile.eventId), pickedImage);
                SMSProfilesUtils.updateSMSProfile(this, smsProfile);
            }
        } else {
            if (pickedImage != null) {
                // The image is written before the single update, so its path is stored with the
                // other fields.
                smsProfile.eventImage = SMSProfilesUtils.saveBitmapToInternalStorage(this, String.valueOf(smsProfile.eventId), pickedImage);
            }
            SMSProfilesUtils.updateSMSProfile(this, smsProfile);
        }

        // Both branches close the screen after writing.
        finish();
    }

    /**
     * The save and discard buttons already handle everything, so nothing is needed once the dialog
     * shows.
     */
    @Override
    public void onDialogDisplayed() {

    }
}
