package cz.GalmeTra.VyjezdSMS.Ui.Activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import cz.GalmeTra.VyjezdSMS.Model.RegionNumber;
import cz.GalmeTra.VyjezdSMS.R;
import cz.GalmeTra.VyjezdSMS.Ui.Adapters.RegionsTelephoneNumbersAdapter;

import java.util.ArrayList;

/**
 * This activity is used for setting the individual regions phone numbers.
 */
public class RegionNumbersActivity extends BaseActivity {
    /***
     * Identifier of this activity used in logs.
     */
    public static final String TAG = "Region Numbers Activity";
    /**
     * Activity code for add telephone number activity.
     */
    private static final int ADD_TELEPHONE_NUMBER_ACTIVITY = 1;
    /**
     * List view that holds phone numbers that are used for every region that is SMS alerting target.
     */
    private ListView telNumbersListView;
    /**
     * List of phone numbers that are used for this region to send SMS reply.
     */
    private ArrayList<RegionNumber>  telephoneNumbers;
    /**
     * Checkbox that checks or unchecks all values in the list.
     */
    private CheckBox selectAllCheckBox;
    /**
     * Adapter for the regions numbers.
     */
    private RegionsTelephoneNumbersAdapter numbersAdapter;

    /**
     * Name of the region.
     */
    private String regionName;

    /**
     * Requires the region_name extra. It names both the preferences file and the string array
     * resource used below.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Validate the received region in intent.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("region_name")){
            //Get the region name.
            regionName = getIntent().getExtras().getString("region_name");
        }else {
            finish();
        }

        setContentView(R.layout.region_numbers_activity);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        telNumbersListView = findViewById(R.id.telephone_number_list_view);

        // getData depends on regionName, so this must follow reading the intent.
        telephoneNumbers = getData();

        //Setup the checkbox.
        selectAllCheckBox = findViewById(R.id.select_all_checkbox);
        // numbersAdapter is assigned only below. The listener fires only on a tap, after onCreate
        // and after the tap has flipped the box; setChecked in onStart does not reach it.
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isChecked = selectAllCheckBox.isChecked();
                // One preferences file per region. Each selected number is stored with itself as
                // key and value, and the key's presence alone means selected.
                SharedPreferences settings = getSharedPreferences(regionName, MODE_PRIVATE);

                if (isChecked) {
                    //Check all values for this region.
                    for (RegionNumber number : telephoneNumbers) {
                        // Only entries whose state changes are written.
                        if (!number.isSelected()) {
                            number.setSelected(true);
                            settings.edit().putString(number.getNumber(), number.getNumber()).apply();
                        }
                    }
                } else {
                    //Uncheck all values for this region.
                    for (RegionNumber number : telephoneNumbers) {
                        if (number.isSelected()) {
                            number.setSelected(false);
                            settings.edit().remove(number.getNumber()).apply();
                        }
                    }
                }
                numbersAdapter.notifyDataSetChanged();
            }
        });

        //Setup the adapter for listview.
        numbersAdapter = new RegionsTelephoneNumbersAdapter(this, R.id.telephone_number_list_view, telephoneNumbers, regionName);

        telNumbersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                //Get the shared preferences.
                SharedPreferences settings = getSharedPreferences(regionName, MODE_PRIVATE);

                //Swap the value in adapter and in shared preferences at selected position.
                telephoneNumbers.get(position).setSelected(!telephoneNumbers.get(position).isSelected());
                // Flips the state first, then stores or removes the number to match.
                if (telephoneNumbers.get(position).isSelected()){
                    settings.edit().putString(telephoneNumbers.get(position).getNumber(), telephoneNumbers.get(position).getNumber()).apply();
                }else{
                    settings.edit().remove(telephoneNumbers.get(position).getNumber()).apply();
                }
                numbersAdapter.notifyDataSetChanged();
            }
        });
        telNumbersListView.setAdapter(numbersAdapter);
    }

    /**
     * Compares the count of stored keys with the list size. Any key in the region file counts,
     * e.g. 4 listed and 4 saved gives true.
     */
    private boolean allChecked(){
        SharedPreferences settings = getSharedPreferences(regionName, MODE_PRIVATE);
        int savedNumbersSize = settings.getAll().size();

        if (telNumbersListView.getCount() == savedNumbersSize) {
            return true;
        }else{
            return false;
        }
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Runs on every start, so the box reflects the saved state after returning. It changes no
        // stored number.
        selectAllCheckBox.setChecked(allChecked());
    }

    /**
     * Returns all phone numbers of this region.
     *
     * @return Phone numbers of the region, marked if they are used in reply.
     */
    public ArrayList<RegionNumber> getData() {
        ArrayList<RegionNumber> adbData = new ArrayList<>();

        // Needs a string array resource named exactly like the region. getIdentifier returns 0
        // when none exists, and getStringArray then throws Resources.NotFoundException.
        String[] numbers = getResources().getStringArray(getResources().getIdentifier(regionName, "array", getPackageName()));
        for (String address : numbers) {
            //Add the number from the region array with its usage state.
            adbData.add(new RegionNumber(address, isNumberUsed(address)));
        }
        return adbData;
    }

    /**
     * Validates if number is already used in reply.
     * @return True if the number is used in sending SMS reply. False otherwise.
     */
    private boolean isNumberUsed(String number){
        SharedPreferences sharedPref = getSharedPreferences(regionName, MODE_PRIVATE);
        // The stored value is ignored; only whether the key exists matters.
        String isUsed = sharedPref.getString(number, null);

        if (isUsed != null){
            return true;
        }

        return false;
    }
}
