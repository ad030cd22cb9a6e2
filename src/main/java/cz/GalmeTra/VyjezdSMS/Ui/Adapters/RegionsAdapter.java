/*
 * Shows region keys as rows with a flag and a name, each looked up as a drawable or string
 * resource named by the key. Adding or removing a region through this adapter also records or
 * clears it in the resend_sms_numbers preferences, keeping that file in step with the list.
 */
package cz.GalmeTra.VyjezdSMS.Ui.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.GalmeTra.VyjezdSMS.R;

import java.util.ArrayList;

public class RegionsAdapter extends ArrayAdapter<String> {

    Context ctx;

    public RegionsAdapter(Context context, int resource, ArrayList<String> regions) {
        super(context, resource, regions);
        this.ctx = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.region_row, parent, false);
        }

        TextView regionName = convertView.findViewById(R.id.text_number);
        ImageView flagIcon = convertView.findViewById(R.id.flag_icon);

        // The item string doubles as the resource name, and getIdentifier resolves it at run time
        // in this app's package.
        flagIcon.setImageResource(getContext()
                .getResources()
                .getIdentifier(getItem(position),
                        "drawable",
                        getContext().getPackageName()));

        int  resId = getContext().getResources()
                    .getIdentifier(getItem(position),
                            "string",
                            getContext().getPackageName());

        regionName.setText(getContext().getString(resId));

        return convertView;
    }

    @Override
    public void add(String object) {
        super.add(object);
        SharedPreferences prefs = this.getContext().getSharedPreferences("resend_sms_numbers",Context.MODE_PRIVATE);
        // The region key is stored as both key and value, and apply writes it in the background.
        prefs.edit().putString(object, object).apply();

    }

    @Override
    public void remove(String object) {
        // The list loses only the first equal entry, while the preference key is removed entirely.
        super.remove(object);
        SharedPreferences prefs = this.getContext().getSharedPreferences("resend_sms_numbers",Context.MODE_PRIVATE);
        prefs.edit().remove(object).apply();

    }
}
