package cz.GalmeTra.VyjezdSMS.Ui.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import cz.GalmeTra.VyjezdSMS.R;
import cz.GalmeTra.VyjezdSMS.Utils.Utils;

import java.util.ArrayList;
import java.util.Map;

/**
 * A screen with the numbers of one preference file (number as key and value) in tabs, taking the
 * typed and the contact-picked numbers that its tabs ask for.
 */
public abstract class NumbersSettingsActivity extends ConfirmationDialogBaseActivity {
    /**
     * The preference file holding the numbers.
     */
    protected final String numbersFile;
    private final int typedNumberRequestCode;
    private final int contactRequestCode;
    /**
     * The numbers shown, as edited on this screen.
     */
    protected ArrayList<String> telephoneNumbers;
    private FragmentPagerAdapter pagerAdapter;

    protected NumbersSettingsActivity(String numbersFile, int typedNumberRequestCode, int contactRequestCode) {
        this.numbersFile = numbersFile;
        this.typedNumberRequestCode = typedNumberRequestCode;
        this.contactRequestCode = contactRequestCode;
    }

    /**
     * The tabs, over the given list that onActivityResult appends to.
     */
    protected abstract FragmentPagerAdapter createPagerAdapter(ArrayList<String> numbers);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_numbers_settings_activity);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager phoneNumberTab = findViewById(R.id.phone_number_tab_view);

        telephoneNumbers = getData();
        pagerAdapter = createPagerAdapter(telephoneNumbers);
        phoneNumberTab.setAdapter(pagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(phoneNumberTab);
    }

    /**
     * The stored numbers.
     */
    public ArrayList<String> getData() {
        ArrayList<String> listData = new ArrayList<>();
        for (Map.Entry<String, ?> entry : getSharedPreferences(numbersFile, MODE_PRIVATE).getAll().entrySet()) {
            listData.add(entry.getValue().toString());
        }
        return listData;
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == contactRequestCode && resultCode == RESULT_OK) {
            // A contact can yield several numbers. Null means nothing was added.
            ArrayList<String> number = Utils.getNumberFromContacts(this, intent);
            if (number != null) {
                telephoneNumbers.addAll(number);
                pagerAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == typedNumberRequestCode && resultCode == RESULT_OK) {
            telephoneNumbers.add(intent.getStringExtra("new_telephone_number"));
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the listed numbers in place of the stored ones. The number is both key and value, so
     * duplicates in the list become a single entry.
     */
    @Override
    public void onPositiveButtonClicked() {
        SharedPreferences.Editor pref = getSharedPreferences(numbersFile, MODE_PRIVATE).edit();
        pref.clear().apply();

        for (String actualNumber : telephoneNumbers) {
            pref.putString(actualNumber, actualNumber);
        }
        pref.apply();

        finish();
    }

    @Override
    public void onNegativeButtonClicked() {
        // Leaves the stored numbers untouched.
        finish();
    }

    @Override
    public void onDialogDisplayed() {

    }
}
