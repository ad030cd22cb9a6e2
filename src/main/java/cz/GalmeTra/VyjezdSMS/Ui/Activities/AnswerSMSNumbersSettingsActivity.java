package cz.GalmeTra.VyjezdSMS.Ui.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import cz.GalmeTra.VyjezdSMS.AppSettings;
import cz.GalmeTra.VyjezdSMS.R;
import cz.GalmeTra.VyjezdSMS.Ui.Adapters.AnswerTelNumbersPageAdapter;
import cz.GalmeTra.VyjezdSMS.Utils.Utils;

import java.util.ArrayList;
import java.util.Map;

/**
 * This activity is used for setting the phone numbers that the answer to an alert is sent to.
 */
public class AnswerSMSNumbersSettingsActivity extends ConfirmationDialogBaseActivity {
    /**
     * Identifier of this activity used in logs.
     */
    public static final String TAG = "Answer SMS Numbers Settings Activity";
    /**
     * List of all phone numbers for the answer.
     */
    private ArrayList<String> telephoneNumbers;
    /**
     * An adapter for page with fragments for switching tabs.
     */
    private AnswerTelNumbersPageAdapter pagerAdapter;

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
        pagerAdapter = new AnswerTelNumbersPageAdapter(getSupportFragmentManager(), this, telephoneNumbers);
        phoneNumberTab.setAdapter(pagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(phoneNumberTab);
    }

    /**
     * Return all numbers the answer is sent to.
     *
     * @return Stored answer numbers.
     */
    public ArrayList<String> getData() {
        ArrayList<String> listData = new ArrayList<>();

        SharedPreferences pref = getSharedPreferences("answer_sms_numbers", MODE_PRIVATE);
        Map<String,?> keys = pref.getAll();

        for (Map.Entry<String, ?> entry : keys.entrySet()) {
            // The value equals the key, as AppSettings.addAnswerNumber writes it.
            listData.add(entry.getValue().toString());
        }
        return listData;
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        //9 is the request for picking a contact.
        if (requestCode == 9 && resultCode == RESULT_OK) {
            // A contact can yield several numbers. Null means nothing was added.
            ArrayList<String> number = Utils.getNumberFromContacts(this, intent);
            if (number != null) {
                telephoneNumbers.addAll(number);
                pagerAdapter.notifyDataSetChanged();
            }

        //7 is the request for entering a new number.
        } else if (requestCode == 7 && resultCode == RESULT_OK){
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
        // Stored numbers no longer in the list are removed, then every listed number is written.
        for (String storedNumber : getData()) {
            if (!telephoneNumbers.contains(storedNumber)) {
                AppSettings.removeAnswerNumber(this, storedNumber);
            }
        }
        for (String actualNumber : telephoneNumbers) {
            AppSettings.addAnswerNumber(this, actualNumber);
        }

        finish();
    }

    @Override
    public void onDialogDisplayed() {

    }
}
