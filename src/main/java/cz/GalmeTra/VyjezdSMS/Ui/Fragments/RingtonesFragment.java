/*
 * Base for list screens where the user picks one sound from ringtones, which each subclass fills
 * in getData. The current choice is kept on the host RingtoneActivity, which getActivity() is cast
 * to throughout. onActivityCreated seeds selectedSound from the arguments or the stored setting
 * and binds the adapter. onResume reloads the list when storage can be read. A tap plays the sound
 * and marks its row, and onPause stops playback.
 */
package cz.GalmeTra.VyjezdSMS.Ui.Fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import cz.GalmeTra.VyjezdSMS.AppSettings;
import cz.GalmeTra.VyjezdSMS.Model.RingtoneItem;
import cz.GalmeTra.VyjezdSMS.R;
import cz.GalmeTra.VyjezdSMS.Ui.Activities.ConfirmationDialogBaseActivity;
import cz.GalmeTra.VyjezdSMS.Ui.Activities.RingtoneActivity;
import cz.GalmeTra.VyjezdSMS.Ui.Adapters.RingtoneAdapter;

import java.util.ArrayList;

public abstract class RingtonesFragment extends ListFragment {

    //  data argument name
    public static final String ARG_DATA_SOUND_URI = "ARG_SOUND_URI";

    private static final int MY_PERMISSIONS_EXTERNAL_STORAGE = 1;

    public RingtoneAdapter adapter;
    public ArrayList<RingtoneItem> ringtones = new ArrayList<>();
    /**
     * -1 means no row is marked; resetSelection sets it from selectedSound and refreshData puts it
     * back to -1.
     */
    public int lastPosition = -1;

    /**
     * Must fill ringtones. It runs once before the adapter is built and again on every
     * refreshData.
     */
    abstract public void getData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_ringtone_activity, container, false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        //user want to change ringtone
        ((RingtoneActivity) getActivity()).playRingtone(ringtones.get(position).uri);
        ((RingtoneActivity) getActivity()).selectedSound = ringtones.get(position).uri.toString();
        ((RingtoneActivity) getActivity()).selectedSoundName = ringtones.get(position).title;

        //this is single selection
        adapter.setSelectedIndex(position);
        // Redraws the rows so that only the tapped one shows as selected.
        adapter.notifyDataSetChanged();

        ((ConfirmationDialogBaseActivity) getActivity()).dataHasChanged();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //get arguments, fall back to the stored ringtone
        if (getArguments() != null) {
            ((RingtoneActivity) getActivity()).selectedSound = getArguments().getString(ARG_DATA_SOUND_URI, AppSettings.getRingtone(getActivity()));
        } else {
            ((RingtoneActivity) getActivity()).selectedSound = AppSettings.getRingtone(getActivity());
        }

        this.getData();
        adapter = new RingtoneAdapter(getActivity(), android.R.id.list, ringtones);
        // On first creation lastPosition is -1, so no row starts marked.
        adapter.setSelectedIndex(lastPosition);
        this.setListAdapter(adapter);
    }

    public void refreshData() {
        // Clears the remembered index but leaves the adapter's marked row untouched;
        // resetSelection recomputes both from selectedSound.
        lastPosition = -1;
        this.getData();
        adapter.notifyDataSetChanged();
    }

    // sets last selected radiobutton
    public void resetSelection() {
        lastPosition = getLastSelectedIndex();
        adapter.setSelectedIndex(lastPosition);
        adapter.notifyDataSetChanged();
    }

    // if sound to select for index is not available (can't get data to list) it will not be found - return value -1;
    public int getLastSelectedIndex() {
        // Returns the first item whose URI string equals selectedSound; for URIs x, y, z with
        // selectedSound equal to y the result is 1.
        if (ringtones != null) {
            for (int i = 0; i < ringtones.size(); i++) {
                if (ringtones.get(i).uri.toString().equals(((RingtoneActivity) getActivity()).selectedSound)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void onPause() {
        super.onPause();

        //ensure ringtone is stopped while changing fragment
        ((RingtoneActivity) getActivity()).mediaPlayerStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        //check permission to read storage
        //and fill adapter
        if (!((RingtoneActivity) getActivity()).isReadStoragePermissionsGranted()) {
            ((RingtoneActivity) getActivity()).createStoragePermissionsSnackBar().show();
        } else {
            // Without read permission the list is not reloaded, and the activity's snackbar is
            // shown again on every resume.
            this.refreshData();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            // Only request code 1 is handled; any other code is ignored.
            case MY_PERMISSIONS_EXTERNAL_STORAGE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {

                    //get list with sounds
                    this.refreshData();

                } else {
                    ((RingtoneActivity) getActivity()).createStoragePermissionsSnackBar().show();
                }
            }
    }
}
