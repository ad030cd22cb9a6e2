package cz.GalmeTra.VyjezdSMS.Ui.Activities;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.google.android.material.snackbar.Snackbar;

import cz.GalmeTra.VyjezdSMS.R;
import cz.GalmeTra.VyjezdSMS.VyjezdovaSMSApplication;

import java.util.ArrayList;

/**
 * Common base of the app's activities: runtime permission checks and requests, the prompts that
 * go with them, and sending network requests through the application's queue.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Permission request codes; RingtoneActivity uses 2 for storage.
     */
    public static final int TELEPHONE_PERMISSIONS_REQUEST_CODE = 3;
    public static final int CONTACTS_PERMISSIONS_REQUEST_CODE = 4;

    /**
     * Receiving, reading and sending SMS, contacts and phone state.
     */
    private static final String[] TELEPHONE_PERMISSIONS = {
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS,
            Manifest.permission.SEND_SMS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_PHONE_STATE
    };

    public boolean areTelephonePermissionsGranted() {
        for (String permission : TELEPHONE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for those of the telephone permissions that are not granted yet; nothing when all are.
     */
    public void requestTelephonePermissions() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : TELEPHONE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), TELEPHONE_PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * Whether the app is exempt from battery optimisations. Before Android 6 there are none.
     */
    public boolean isAppWhiteListed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            return powerManager != null && powerManager.isIgnoringBatteryOptimizations(getPackageName());
        }
        return true;
    }

    /**
     * Whether the app may draw over other apps. Before Android 6 it always may.
     */
    public boolean isDrawOverlayWindowPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(this);
        }
        return true;
    }

    /**
     * Whether the app may change Do Not Disturb. Before Android 6 it always may.
     */
    public boolean isDoNotDisturbPermissionsGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            return notificationManager != null && notificationManager.isNotificationPolicyAccessGranted();
        }
        return true;
    }

    public boolean isContactPermissionsGranted() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks the user to add the numbers alerts come from; the action opens the numbers settings.
     */
    public void displayNumbersSnackBar() {
        Snackbar snackbar = Snackbar.make(getSnackBarView(), R.string.add_sms_numbers_message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BaseActivity.this, SMSNumbersSettingsActivity.class));
            }
        });
        snackbar.show();
    }

    /**
     * Asks for the contacts permission, which picking a number from the contacts needs.
     */
    public void displayContactsPermissionsSnackBar() {
        Snackbar snackbar = Snackbar.make(getSnackBarView(), R.string.allow_read_contacts, Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.allow_action, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(BaseActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, CONTACTS_PERMISSIONS_REQUEST_CODE);
            }
        });
        snackbar.show();
    }

    /**
     * Hides the "from contacts" choice of every number list shown in this activity.
     */
    public void hideContactMethod() {
        hideViewsWithId(getWindow().getDecorView(), R.id.ll_contact_method);
    }

    /**
     * Up goes where Back goes, so screens that pass home to the superclass close.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void sendRequest(Request<?> request) {
        ((VyjezdovaSMSApplication) getApplication()).getRequestQueue().add(request);
    }

    /**
     * The layout's snack_bar view, or the content root when the layout has none.
     */
    private View getSnackBarView() {
        View view = findViewById(R.id.snack_bar);
        if (view == null) {
            view = getWindow().getDecorView().findViewById(android.R.id.content);
        }
        return view;
    }

    private static void hideViewsWithId(View view, int id) {
        if (view.getId() == id) {
            view.setVisibility(View.GONE);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                hideViewsWithId(group.getChildAt(i), id);
            }
        }
    }
}
