/*
 * Lists strings in the phone-number row layout and tracks a multi-selection by row position,
 * painting selected rows grey. The owner toggles positions and reads them back through
 * getSelectedIds.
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

import cz.GalmeTra.VyjezdSMS.R;

import java.util.ArrayList;

public class StringAdapter extends ArrayAdapter<String> {

    private SparseBooleanArray mSelectedItemsIds;

    public StringAdapter(Context context, int resource, ArrayList<String> telephoneNumbers) {
        super(context, resource, telephoneNumbers);
        mSelectedItemsIds = new SparseBooleanArray();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.my_telephone_number_row, parent, false);
        }

        TextView telNumber = convertView.findViewById(R.id.text_number);
        telNumber.setText(getItem(position));
        // The background is set on every bind so that a recycled row does not keep another
        // position's grey.
        convertView.setBackgroundColor(mSelectedItemsIds.get(position) ? Color.GRAY : Color.TRANSPARENT);
        return convertView;
    }

    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    public void removeSelection() {
        // Replacing the array leaves any earlier getSelectedIds result holding the old positions.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        selectView(position, !mSelectedItemsIds.get(position));
    }

    /**
     * This is public, so callers can set a position directly. A false value deletes the key, so
     * entries set through this method are never stored as false.
     */
    public void selectView(int position, boolean value) {
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

}
