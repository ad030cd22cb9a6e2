/*
 * Lists a region's phone numbers, each row with a checkbox that mirrors the number's selected
 * flag.
 */
package cz.GalmeTra.VyjezdSMS.Ui.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cz.GalmeTra.VyjezdSMS.Model.RegionNumber;
import cz.GalmeTra.VyjezdSMS.R;

import java.util.ArrayList;

public class RegionsTelephoneNumbersAdapter extends ArrayAdapter<RegionNumber> {

    /**
     * Names the preferences file that getItemId reads.
     */
    String regionName;

    public RegionsTelephoneNumbersAdapter(Context context, int resource, ArrayList<RegionNumber> telNumbers, String regionName) {
        super(context, resource, telNumbers);
        this.regionName = regionName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.region_telephone_number_row, parent, false);
        }

        CheckBox isNumberUsed = convertView.findViewById(R.id.is_number_used);
        // Both the checkbox and the text are set on every bind, so recycled rows show no stale
        // state.
        isNumberUsed.setChecked(getItem(position).isSelected());
        TextView telNumber = convertView.findViewById(R.id.text_number);
        telNumber.setText(getItem(position).getNumber());

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The id is the hash of the value stored for this number in the region's preferences file,
        // with an empty default for numbers not stored there. Equal stored values therefore give
        // equal ids.
        return getContext().getSharedPreferences(regionName, Context.MODE_PRIVATE).getString(getItem(position).getNumber(), "").hashCode();
    }
}
