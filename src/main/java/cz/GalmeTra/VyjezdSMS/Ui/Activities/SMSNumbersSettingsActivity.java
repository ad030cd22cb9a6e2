package cz.GalmeTra.VyjezdSMS.Ui.Activities;

import android.content.SharedPreferences;

import androidx.fragment.app.FragmentPagerAdapter;

import cz.GalmeTra.VyjezdSMS.Ui.Adapters.PhoneNumbersPagerAdapter;
import cz.GalmeTra.VyjezdSMS.Ui.Fragments.PhoneNumbersFragment;

import java.util.ArrayList;

/**
 * This activity is used for setting the phone numbers that alert SMS come from: own numbers in the
 * first tab, region numbers in the second.
 */
public class SMSNumbersSettingsActivity extends NumbersSettingsActivity {

    public SMSNumbersSettingsActivity() {
        super("sms_numbers", PhoneNumbersFragment.ADD_TELEPHONE_NUMBER_ACTIVITY, PhoneNumbersFragment.ADD_CONTACT_TELEPHONE_NUMBER_ACTIVITY);
    }

    @Override
    protected FragmentPagerAdapter createPagerAdapter(ArrayList<String> numbers) {
        return new PhoneNumbersPagerAdapter(getSupportFragmentManager(), this, numbers);
    }

    @Override
    public void onPositiveButtonClicked() {
        SharedPreferences.Editor pref = getSharedPreferences(numbersFile, MODE_PRIVATE).edit();
        pref.clear().apply();

        for (String actualNumber : telephoneNumbers){
            // The number is both key and value, so duplicates in the list become a single entry.
            pref.putString(actualNumber, actualNumber);
        }
        pref.apply();

        finish();
    }
}
