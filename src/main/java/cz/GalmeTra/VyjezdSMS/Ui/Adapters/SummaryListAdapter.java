/*
 * Feeds a list of Call records into summary_row rows and keeps a set of selected row positions
 * that paints those rows grey. Callers flip a row with toggleSelection, read the set through
 * getSelectedIds and drop it with removeSelection. Each of these changes calls
 * notifyDataSetChanged, so getView runs again and repaints the backgrounds. Each bind also starts
 * a DatabaseImageLoaderAsync task that fills the type icon from the call's best profile ID.
 */
package cz.GalmeTra.VyjezdSMS.Ui.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.GalmeTra.VyjezdSMS.AppSettings;
import cz.GalmeTra.VyjezdSMS.Model.Call;
import cz.GalmeTra.VyjezdSMS.R;
import cz.GalmeTra.VyjezdSMS.Utils.DatabaseImageLoaderAsync;

import java.util.ArrayList;

public class SummaryListAdapter extends ArrayAdapter<Call> {
    /**
     * Holds only true entries, keyed by adapter position; the keys are not shifted when items are
     * added to or removed from the list.
     */
    private SparseBooleanArray mSelectedItemsIds;
    Context context;

    public SummaryListAdapter(Context context, int resourceId, ArrayList<Call> calls) {
        super(context, resourceId, calls);
        this.context = context;
        mSelectedItemsIds = new SparseBooleanArray();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row may still carry the previous call's values, so below every text and
        // visibility that differs between rows is set again on each call.
        View v = convertView;
        if (v == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.summary_row, parent, false);
        }
        v.setBackgroundColor(mSelectedItemsIds.get(position) ? Color.GRAY : Color.TRANSPARENT);
        Call call = getItem(position);

        ImageView callTypeImage = (ImageView) v.findViewById(R.id.call_type_image);
        DatabaseImageLoaderAsync imageLoaderAsync = new DatabaseImageLoaderAsync(callTypeImage);
        imageLoaderAsync.execute(call.getBestProfileID());

        TextView callOther = (TextView) v.findViewById(R.id.call_other);
        TextView callDate = (TextView) v.findViewById(R.id.call_date);
        TextView callSubType = (TextView) v.findViewById(R.id.call_sub_type);
        TextView callAddress = (TextView) v.findViewById(R.id.call_address);

        callDate.setText(call.getDateTimeString());
        // Type 0 shows only the date and the other text; any other type also shows the sub type
        // and the address.
        if (call.getType() == 0) {
            callSubType.setVisibility(View.GONE);
            callAddress.setVisibility(View.GONE);
            callOther.setText(call.getOther());
        } else {
            callSubType.setVisibility(View.VISIBLE);
            callAddress.setVisibility(View.VISIBLE);
            callSubType.setText(call.getSubType());
            callAddress.setText(call.getAddress());
            callOther.setText(call.getOther());
        }

        ImageView callAnswer = (ImageView) v.findViewById(R.id.call_answer);
        // An answer value of 1 shows the yes icon; any other value shows the no icon.
        callAnswer.setImageResource(call.getAnswer() == 1 ? R.drawable.ic_yes : R.drawable.ic_no);

        if (AppSettings.isAnswerSMSEnabled(context))
            callAnswer.setVisibility(View.VISIBLE);
        else
            callAnswer.setVisibility(View.GONE);

        return v;
    }

    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    public void removeSelection() {
        // Swaps in a new array instead of clearing the old one, so an array fetched earlier
        // through getSelectedIds keeps its old entries.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        // An unset position reads as false, so the first toggle stores true and the second deletes
        // the key.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    private void selectView(int position, boolean value) {
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }
}
