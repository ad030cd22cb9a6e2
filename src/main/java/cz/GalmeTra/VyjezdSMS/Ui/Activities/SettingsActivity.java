/*
 * Shows the settings screen: it installs the layout's toolbar as the action bar with an up arrow,
 * fills the toolbar's version label from a formatted string resource, and places a fresh
 * SettingsFragment in the preference container.
 */
package cz.GalmeTra.VyjezdSMS.Ui.Activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cz.GalmeTra.VyjezdSMS.R;
import cz.GalmeTra.VyjezdSMS.Ui.Fragments.SettingsFragment;

public class SettingsActivity extends BaseActivity {

    public static final String TAG = "Settings Activity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        if(toolbar != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            TextView versionName = toolbar.findViewById(R.id.version_name);
            if(versionName != null) {
                versionName.setText(getString(R.string.app_version, "2.4.1"));
            }
        }

        // replace rather than add keeps a single settings fragment in the container, and this runs
        // on every creation, including after a recreation.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.pref_content, new SettingsFragment())
                .commit();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // get selected item id
        int id = item.getItemId();
        // The settings item is consumed here with no action, since this screen is the settings;
        // any other item, such as home, goes to the base class.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
