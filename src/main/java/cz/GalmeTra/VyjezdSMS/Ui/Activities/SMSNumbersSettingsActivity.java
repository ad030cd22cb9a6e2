package cz.GalmeTra.VyjezdSMS.Ui.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import cz.GalmeTra.VyjezdSMS.R;
import cz.GalmeTra.VyjezdSMS.Ui.Adapters.PhoneNumbersPagerAdapter;
import cz.GalmeTra.VyjezdSMS.Ui.Fragments.PhoneNumbersFragment;
import cz.GalmeTra.VyjezdSMS.Utils.Utils;

import java.util.ArrayList;
import java.util.Map;

/**
 * This activity is used for setting the phone numbers that alert SMS come from: own numbers in the
 * first tab, region numbers in the second.
 */
public class SMSNumbersSettingsActivity extends ConfirmationDialogBaseActivity {
    /**
     * Identifier of this activity used in logs.
     */
    public static final String TAG = "SMS Numbers Settings Activity";
    /**
     * List of own alert phone numbers.
     */
    private ArrayList<String> telephoneNumbers;
    /**
     * An adapter for page with fragments for switching tabs.
     */
    private PhoneNumbersPagerAdapter pagerAdapter;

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
        pagerAdapter = new PhoneNumbersPagerAdapter(getSupportFragmentManager(), this, telephoneNumbers);
        phoneNumberTab.setAdapter(pagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(phoneNumberTab);
    }

    /**
     * Return all own numbers that alert SMS come from.
     *
     * @return Stored alert numbers.
     */
    public ArrayList<String> getData() {
        ArrayList<String> listData = new ArrayList<>();

        SharedPreferences pref = getSharedPreferences("sms_numbers", MODE_PRIVATE);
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

        if (requestCode == PhoneNumbersFragment.ADD_CONTACT_TELEPHONE_NUMBER_ACTIVITY && resultCode == RESULT_OK) {
            // A contact can yield several numbers. Null means nothing was added.
            ArrayList<String> number = Utils.getNumberFromContacts(this, intent);
            if (number != null) {
                telephoneNumbers.addAll(number);
                pagerAdapter.notifyDataSetChanged();
            }

        } else if (requestCode == PhoneNumbersFragment.ADD_TELEPHONE_NUMBER_ACTIVITY && resultCode == RESULT_OK) {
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
        SharedPreferences.Editor pref = getSharedPreferences("sms_numbers", MODE_PRIVATE).edit();
        pref.clear().apply();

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
