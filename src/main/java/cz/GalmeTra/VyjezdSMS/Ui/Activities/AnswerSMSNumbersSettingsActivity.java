package cz.GalmeTra.VyjezdSMS.Ui.Activities;

import androidx.fragment.app.FragmentPagerAdapter;

import cz.GalmeTra.VyjezdSMS.AppSettings;
import cz.GalmeTra.VyjezdSMS.Ui.Adapters.AnswerTelNumbersPageAdapter;

import java.util.ArrayList;

/**
 * This activity is used for setting the phone numbers that the answer to an alert is sent to.
 */
public class AnswerSMSNumbersSettingsActivity extends NumbersSettingsActivity {

    public AnswerSMSNumbersSettingsActivity() {
        // 7 is the request for entering a new number, 9 for picking a contact.
        super("answer_sms_numbers", 7, 9);
    }

    @Override
    protected FragmentPagerAdapter createPagerAdapter(ArrayList<String> numbers) {
        return new AnswerTelNumbersPageAdapter(getSupportFragmentManager(), this, numbers);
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
}
