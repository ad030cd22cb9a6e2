package cz.GalmeTra.VyjezdSMS.Ui.Activities;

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
}
