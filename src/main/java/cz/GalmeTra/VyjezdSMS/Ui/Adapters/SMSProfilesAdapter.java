/*
 * Lists SMS profiles by event name and tracks a multi-selection by row position, painting selected
 * rows grey. Row ids come from each profile's eventId, but the selection is keyed by position, so
 * a selection refers to rows, not to profiles.
 */
package cz.GalmeTra.VyjezdSMS.Ui.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cz.GalmeTra.VyjezdSMS.Model.SMSProfiles;
import cz.GalmeTra.VyjezdSMS.R;

import java.util.List;

public class SMSProfilesAdapter extends ArrayAdapter<SMSProfiles.SMSProfile> {

    /**
     * Holds true only for selected positions, because unselected ones are deleted rather than
     * stored as false.
     */
    private SparseBooleanArray mSelectedItemsIds;

    public SMSProfilesAdapter(Context context, int resource, List<SMSProfiles.SMSProfile> smsProfiles) {
        super(context, resource, smsProfiles);
        mSelectedItemsIds = new SparseBooleanArray();
    }

    @Override
    public long getItemId(int position) {
        // Stable ids come from the profile, not from the row position.
        return getItem(position).eventId;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.sms_profile_row, parent, false);
        }
        convertView.setBackgroundColor(mSelectedItemsIds.get(position) ? Color.GRAY : Color.TRANSPARENT);

        TextView profileName = convertView.findViewById(R.id.profile_name);
        profileName.setText(getItem(position).eventName);

        return convertView;
    }

    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    public void removeSelection() {
        // A new array replaces the old one, so a reference taken earlier from getSelectedIds keeps
        // the old selection.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        // Example: toggling position 2 twice first stores 2 as true and then deletes it, and each
        // change redraws the list.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    private void selectView(int position, boolean value) {
        if (value)
            mSelectedItemsIds.put(position, true);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

}
