package cz.GalmeTra.VyjezdSMS.Ui.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import cz.GalmeTra.VyjezdSMS.R;
import cz.GalmeTra.VyjezdSMS.Ui.Adapters.ResendTelNumbersPageAdapter;
import cz.GalmeTra.VyjezdSMS.Ui.Fragments.ResendPhoneNumbersFragment;
import cz.GalmeTra.VyjezdSMS.Utils.Utils;

import java.util.ArrayList;
import java.util.Map;

/**
 * This activity is used for setting the phone numbers that SMS reply is resent to.
 */
public class ResendSMSNumbersSettingsActivity extends ConfirmationDialogBaseActivity {
    /**
     * Identifier of this activity used in logs.
     */
    public static final String TAG = "Resend SMS Numbers Settings Activity";
    /**
     * List of all phone numbers for reply.
     */
    private ArrayList<String> telephoneNumbers;
    /**
     * An adapter for page with fragments for switching tabs.
     */
    private ResendTelNumbersPageAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_numbers_settings_activity);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager phoneNumberTab = findViewById(R.id.phone_number_tab_view);

        telephoneNumbers = getData();

        // The adapter gets the same list that onActivityResult appends to, so notifying it shows
        // new numbers.
        pagerAdapter = new ResendTelNumbersPageAdapter(getSupportFragmentManager(), this, telephoneNumbers);
        phoneNumberTab.setAdapter(pagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(phoneNumberTab);
    }

    /**
     * Return all numbers used for resending SMS reply.
     *
     * @return Created SMS reply numbers.
     */
    public ArrayList<String> getData() {
        ArrayList<String> listData = new ArrayList<>();

        //Create shared preferences and go over all stored settings.
        SharedPreferences pref = getSharedPreferences("resend_sms_numbers", MODE_PRIVATE);
        // getAll gives no defined order, so the numbers can appear in any order between launches.
        Map<String,?> keys = pref.getAll();

        for (Map.Entry<String, ?> entry : keys.entrySet()) {
            // The value equals the key, as written in onPositiveButtonClicked.
            listData.add(entry.getValue().toString());
        }
        return listData;
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == ResendPhoneNumbersFragment.ADD_CONTACT_TELEPHONE_NUMBER_ACTIVITY && resultCode == RESULT_OK) {
            // A contact can yield several numbers. Null means nothing was added.
            ArrayList<String> number = Utils.getNumberFromContacts(this, intent);
            if (number != null) {
                for (String phoneNumber : number) {
                    // Duplicates are not filtered here; they collapse into one entry on save
                    // because the number is the key.
                    telephoneNumbers.add(phoneNumber);
                }
                pagerAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == ResendPhoneNumbersFragment.ADD_TELEPHONE_NUMBER_ACTIVITY && resultCode == RESULT_OK){
            //Insert new number to listview and notify it.
            String number = intent.getStringExtra("new_telephone_number");
            telephoneNumbers.add(number);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNegativeButtonClicked() {
        // Leaves the stored numbers untouched.
        finish();
    }

    @Override
    public void onPositiveButtonClicked() {
        //Save data to the preferences.
        SharedPreferences.Editor pref = getSharedPreferences("resend_sms_numbers", MODE_PRIVATE).edit();
        //Always clear the shared preferences and you can save them.
        pref.clear().apply();

        //Save all numbers to the shared preferences.
        for (String actualNumber : telephoneNumbers){
            // The number is both key and value, so duplicates in the list become a single entry.
            pref.putString(actualNumber, actualNumber);
        }

        pref.apply();

        finish();
    }

    @Override
    public void onDialogDisplayed() {

    }
}
