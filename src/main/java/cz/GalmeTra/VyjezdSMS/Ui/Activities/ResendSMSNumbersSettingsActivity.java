package cz.GalmeTra.VyjezdSMS.Ui.Activities;

import androidx.fragment.app.FragmentPagerAdapter;

import cz.GalmeTra.VyjezdSMS.Ui.Adapters.ResendTelNumbersPageAdapter;
import cz.GalmeTra.VyjezdSMS.Ui.Fragments.ResendPhoneNumbersFragment;

import java.util.ArrayList;

/**
 * This activity is used for setting the phone numbers that SMS reply is resent to.
 */
public class ResendSMSNumbersSettingsActivity extends NumbersSettingsActivity {
    /**
     * Identifier of this activity used in logs.
     */
    public static final String TAG = "Resend SMS Numbers Settings Activity";

    public ResendSMSNumbersSettingsActivity() {
        super("resend_sms_numbers", ResendPhoneNumbersFragment.ADD_TELEPHONE_NUMBER_ACTIVITY, ResendPhoneNumbersFragment.ADD_CONTACT_TELEPHONE_NUMBER_ACTIVITY);
    }

    @Override
    protected FragmentPagerAdapter createPagerAdapter(ArrayList<String> numbers) {
        return new ResendTelNumbersPageAdapter(getSupportFragmentManager(), this, numbers);
    }
}
