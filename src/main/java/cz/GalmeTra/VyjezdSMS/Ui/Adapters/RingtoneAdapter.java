/*
 * Lists ringtone items by title, each with a radio button, and checks only the row whose position
 * equals the stored selected index.
 */
package cz.GalmeTra.VyjezdSMS.Ui.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cz.GalmeTra.VyjezdSMS.Model.RingtoneItem;
import cz.GalmeTra.VyjezdSMS.R;

import java.util.List;

public class RingtoneAdapter extends ArrayAdapter<RingtoneItem> {

    Context context;
    /**
     * -1 matches no position, so no row is checked.
     */
    int selectedIndex = -1;

    public void setSelectedIndex(int index) {
        // This does not redraw the list, so the caller must call notifyDataSetChanged for the
        // radio buttons to change.
        selectedIndex = index;
    }

    public RingtoneAdapter(@NonNull Context context, int resource, @NonNull List<RingtoneItem> items) {
        super(context, resource, items);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.ringtone_item_row, parent, false);
        }

        TextView tvName = ((TextView) convertView.findViewById(R.id.tv_name));
        tvName.setText(getItem(position).title);

        RadioButton rbValue = ((RadioButton) convertView.findViewById(R.id.rbtn_value));

        // Both branches set the button, so a recycled row loses the check from its earlier
        // position. For example, with index 2 only row 2 shows checked.
        if (selectedIndex == position) {
            rbValue.setChecked(true);
        } else {
            rbValue.setChecked(false);
        }
        return convertView;
    }
}
