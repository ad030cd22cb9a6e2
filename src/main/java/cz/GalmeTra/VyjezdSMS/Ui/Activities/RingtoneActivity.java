package cz.GalmeTra.VyjezdSMS.Ui.Activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import cz.GalmeTra.VyjezdSMS.AppSettings;
import cz.GalmeTra.VyjezdSMS.R;
import cz.GalmeTra.VyjezdSMS.Ui.Adapters.RingtonePageAdapter;

/**
 * This is activity that is used for selecting the ringtone for the application play.
 */
public class RingtoneActivity extends ConfirmationDialogBaseActivity {
    /**
     * Identifier of this activity used in logs.
     */
    public static final String TAG = "Ringtone Activity";

    /**
     * A pager for switching between ringtone tabs.
     */
    ViewPager ringtoneTab;
    /**
     * Adapter with the ringtone tabs.
     */
    RingtonePageAdapter pageAdapter;

    /***
     * Media player for playing sounds. It allows to stop the selected sound when user has chosen other one.
     */
    MediaPlayer mediaPlayer;

    /**
     * The snackbar used to notify the permissions request for reading the storage.
     */
    Snackbar snackbar;

    /***
     * Selected sound file that is returned as result.
     */
    public String selectedSound = "";

    /***
     * Selected sound file name.
     */
    public String selectedSoundName = "";

    /**
     * A data identifier used for passing the selected sound data.
     */
    public static final String SELECTED_SOUND_INTENT_DATA = "SELECTED_SOUND_INTENT";

    /**
     * A data identifier used for passing the selected sound name data.
     */
    public static final String SELECTED_SOUND_NAME_INTENT_DATA = "SELECTED_SOUND_NAME_INTENT";

    public static final int RINGTONE_ACTIVITY_REQUEST_CODE = 1;

    /**
     * Flag that the sound has been changed.
     */
    public boolean makeChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ringtone_activity);
        //Set custom toolbar as application header.
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Set the properties for tabs and add the tab listener.
        ringtoneTab = findViewById(R.id.ringtone_tab_view);
        // Keeps up to two pages on each side of the current tab alive.
        ringtoneTab.setOffscreenPageLimit(2);

        //Get the selected sound from intent and consider the default if none of them has been set.
        String selectedSound = "";
        // This local shadows the public field selectedSound. Only the field is returned in
        // onPositiveButtonClicked.
        if (getIntent() != null){
            selectedSound = getIntent().getStringExtra(SELECTED_SOUND_INTENT_DATA);
        }

        // Falls back to the stored ringtone when the intent has no sound or an empty one.
        // getStringExtra returns null when the extra is absent.
        pageAdapter = new RingtonePageAdapter(getSupportFragmentManager(), getApplicationContext(), selectedSound != null && !selectedSound.isEmpty() ? selectedSound : AppSettings.getRingtone(this));

        ringtoneTab.setAdapter(pageAdapter);
        // The adapter also receives page change callbacks.
        ringtoneTab.addOnPageChangeListener(pageAdapter);

        TabLayout tabLayout = findViewById(R.id.ringtone_tabs);
        tabLayout.setupWithViewPager(ringtoneTab);

        // Created once here; createStoragePermissionsSnackBar returns this same instance
        // afterwards.
        snackbar = createStoragePermissionsSnackBar();
    }

    /**
     * Returns active media player used in case that sound needs to be stopped or changed.
     *
     * @return Media player that is currently holding notification sound.
     */
    public MediaPlayer getMediaPlayer(){
        // Null before any sound has played and after mediaPlayerStop.
        return mediaPlayer;
    }

    /**
     * Stops the playing sound and starts playing the given one.
     */
    public void playRingtone(Uri soundUri) {
        //Always stop the sound.
        mediaPlayerStop();

        //Start playing sound. Set again media player if release has been done before.
        mediaPlayer = MediaPlayer.create(this, soundUri);
        // MediaPlayer.create returns null when the URI cannot be prepared.
        if (mediaPlayer != null) {
            // Plays the sound once.
            mediaPlayer.setLooping(false);
            //Start the sound.
            mediaPlayer.start();
        } else {
            //Inform user that the sound can't be played.
            Toast.makeText(this, R.string.error_play_sound, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stops and releases the media player.
     */
    public void mediaPlayerStop() {
        if (mediaPlayer != null) {
            // A released player cannot be reused. Setting it to null makes later stops a no-op,
            // and playRingtone then creates a new player.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Requests again on every start while the permission is not granted.
        checkStoragePermissions();
    }

    @Override
    protected void onResume(){
        super.onResume();

        // Hides the prompt once the permission has been granted.
        if (isReadStoragePermissionsGranted() && snackbar != null){
            snackbar.dismiss();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // 2 matches the request code passed in checkStoragePermissions.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
            }
        }
    }

    /**
     * Ask for reading storage permission.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void checkStoragePermissions(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
        }
    }

    /**
     * Creates snack bar that when clicked will alert request for reading storage permissions.
     *
     * @return Snack bar with message and action to request storage permissions.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Snackbar createStoragePermissionsSnackBar(){
        // Built lazily once; later calls return the same snackbar.
        if (snackbar == null) {
            snackbar = Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), getString(R.string.allow_read_external_storage).toUpperCase(), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.allow_action, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkStoragePermissions();
                }
            });
        }

        return snackbar;
    }

    /**
     * Returns information if permissions for reading storage has been granted.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean isReadStoragePermissionsGranted(){
        // Below SDK 19 this reports granted without checking.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        return true;
    }

    @Override
    public void onNegativeButtonClicked() {
        //Exit the dialog without doing anything.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onPositiveButtonClicked() {
        // Returns the field selectedSound, not the value read from the intent in onCreate.
        Intent result = new Intent();
        //Return the selected sound.
        result.putExtra(SELECTED_SOUND_INTENT_DATA, selectedSound);
        // A result is set only on confirmation; cancel sets RESULT_CANCELED.
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onDialogDisplayed() {
        //Stop the playing sound when the dialog is displayed.
        mediaPlayerStop();
    }
}
