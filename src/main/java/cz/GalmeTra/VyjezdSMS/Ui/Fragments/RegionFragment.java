/*
 * Lists region names loaded from a string array resource; tapping a row opens
 * RegionNumbersActivity with that region's name in the "region_name" extra.
 */
package cz.GalmeTra.VyjezdSMS.Ui.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cz.GalmeTra.VyjezdSMS.R;
import cz.GalmeTra.VyjezdSMS.Ui.Activities.RegionNumbersActivity;
import cz.GalmeTra.VyjezdSMS.Ui.Adapters.RegionsAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class RegionFragment extends Fragment {

    private static final int ADD_TELEPHONE_NUMBER_ACTIVITY = 1;

    private ListView regionsListView;
    private ArrayList<String> regions;
    private RegionsAdapter regionsAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.region_telephone_numbers, container, false);
        regionsListView = (ListView) view.findViewById(R.id.telephone_number_list_view);

        // Kept in a field so the click listener can map a tapped position back to its name.
        regions = getData();
        regionsAdapter = new RegionsAdapter(getContext(),R.id.telephone_number_list_view,regions);
        regionsListView.setAdapter(regionsAdapter);
        regionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent regionDetail = new Intent(getContext(), RegionNumbersActivity.class);
                regionDetail.putExtra("region_name",regions.get(position));
                // Started without a request code, so no result comes back to this fragment.
                getContext().startActivity(regionDetail);
            }
        });

        return view;
    }

    /**
     * Arrays.asList gives a fixed-size view of the resource array; copying it into an ArrayList
     * gives a list that can grow or shrink. Each call builds a new list from the resources.
     */
    public ArrayList<String> getData() {
        return new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.regions)));
    }
}
