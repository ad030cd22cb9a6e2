/*
 * Lists phone number strings one per row in the my_telephone_number_row layout; the resource id
 * passed in only reaches ArrayAdapter, since getView inflates its own layout.
 */
package cz.GalmeTra.VyjezdSMS.Ui.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cz.GalmeTra.VyjezdSMS.R;

import java.util.ArrayList;

public class AnswerTelephoneNumbersAdapter extends ArrayAdapter<String> {

    public AnswerTelephoneNumbersAdapter(Context context, int resource, ArrayList<String> telNumbers) {
        super(context, resource, telNumbers);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused as it is and only its number text is reset, so every position
        // must use the same row layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.my_telephone_number_row, parent, false);
        }

        TextView telNumber = convertView.findViewById(R.id.text_number);
        telNumber.setText(getItem(position));

        return convertView;
    }
}
