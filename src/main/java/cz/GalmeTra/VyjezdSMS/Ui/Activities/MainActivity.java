/*
 * Shows the stored calls in a list and lets the user open one, delete several with undo, and
 * manage the app's on/off state and settings. onCreate starts the SMS services, loads the calls
 * into summaryCalls and wires the list's multi-choice, click and swipe-to-refresh listeners.
 * onResume reloads and sorts the list, then prompts in turn for missing permissions, the widget
 * and the reply numbers. Deletion removes rows from the calls table, and undo reinserts the Call
 * objects collected in selectedCalls while they were checked.
 */
package cz.GalmeTra.VyjezdSMS.Ui.Activities;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import cz.GalmeTra.VyjezdSMS.AppSettings;
import cz.GalmeTra.VyjezdSMS.Model.Call;
import cz.GalmeTra.VyjezdSMS.R;
import cz.GalmeTra.VyjezdSMS.Services.Database.DatabaseHelper;
import cz.GalmeTra.VyjezdSMS.Ui.Adapters.SummaryListAdapter;
import cz.GalmeTra.VyjezdSMS.Utils.Utils;
import cz.GalmeTra.VyjezdSMS.VyjezdovaSMSApplication;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Main activity that displays the list of received calls.
 */
public class MainActivity extends BaseActivity {
    //Identifier of this activity used in logs.
    public static final String TAG = "Main Activity";

    /**
     * Backing list for the adapter; the click, delete and undo code all index or modify it
     * directly, so its order must match what the list shows.
     */
    private ArrayList<Call> summaryCalls;

    private SummaryListAdapter summaryListAdapter;
    /**
     * Closed and cleared in onStop whenever it is set.
     */
    private Cursor cursor;

    /**
     * Calls checked during the current action mode; cleared when a new mode starts and read by the
     * undo action, which reinserts each one.
     */
    private ArrayList<Call> selectedCalls;

    private SwipeRefreshLayout swipeRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.summary_activity);

        // Starts listening for alert SMS and the watchdog that keeps it running.
        ((VyjezdovaSMSApplication) getApplication()).runSMSService(this);
        ((VyjezdovaSMSApplication) getApplication()).runCheckSMSService(this);

        // Must exist before the multi-choice listener below adds to it.
        selectedCalls = new ArrayList<>();

        //Set custom toolbar as application header and also set it's properties.
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        if (toolbar != null){
            // Uses the launcher icon as the navigation icon, skipped when the layout has no
            // toolbar.
            toolbar.setNavigationIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_launcher));
        }

        //Refresh view.
        supportInvalidateOptionsMenu();


        swipeRefresh = findViewById(R.id.swiperefresh);
        // Loaded unsorted here; onResume, which always follows onCreate, replaces the contents
        // with a sorted list.
        summaryCalls = Utils.getAllCallsFromDatabase(this, null);

        summaryListAdapter = new SummaryListAdapter(this, R.id.summary_list_view, summaryCalls);
        ListView summaryListView = findViewById(R.id.summary_list_view);

        if (summaryListView != null) {
            // Modal multiple choice starts an action mode on long press, which drives the
            // callbacks below.
            summaryListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
            summaryListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                @Override
                public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                    if (checked) {
                        // Keeps the undo list in step with the checked rows, in the order the user
                        // checked them.
                        selectedCalls.add(summaryCalls.get(position));
                    } else {
                        selectedCalls.remove(summaryCalls.get(position));
                    }
                    summaryListAdapter.toggleSelection(position);
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // False tells the framework the action-mode menu was not changed.
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // Clears the adapter's highlighted rows however the mode ends: delete, back or
                    // the done button.
                    summaryListAdapter.removeSelection();
                    mode.finish();
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    MenuInflater inflater = mode.getMenuInflater();
                    inflater.inflate(R.menu.delete_menu, menu);
                    // Drops calls from any earlier mode so undo only restores what this mode
                    // deletes.
                    selectedCalls.clear();
                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.action_delete:
                            // Keys of a SparseBooleanArray are kept in ascending order, so the
                            // loop below walks from the highest list position down, and removals
                            // made so far are all at higher positions than the ones still to be
                            // read.
                            SparseBooleanArray selected = summaryListAdapter.getSelectedIds();
                            //Iterate all selected Calls.
                            for (int i = (selected.size() - 1); i >= 0; i--) {
                                if (selected.valueAt(i)) {
                                    Call selectedCall = summaryListAdapter.getItem(selected.keyAt(i));
                                    if (selectedCall != null) {
                                        // Saved so undo can put the call back at the row it came
                                        // from.
                                        selectedCall.setListPosition(selected.keyAt(i));
                                        //Remove selected Calls from the list and from SQLite.
                                        summaryCalls.remove(selectedCall);
                                        removeCallData(selectedCall);
                                    }
                                }
                            }
                            //Offer undo and clear the selection.
                            displayCallDeletedSnackBar();
                            // Selection is reset before finishing so no row stays highlighted
                            // after its item is gone.
                            summaryListAdapter.removeSelection();
                            mode.finish();
                            return true;
                        default:
                            return false;
                    }
                }

            });

            summaryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    Intent callDetail = new Intent(MainActivity.this, ViewSMSActivity.class);

                    //Send the clicked call data to the detail activity.
                    callDetail.putExtra("MESSAGE_CALL_DATA_INTENT", summaryCalls.get(position));
                    MainActivity.this.startActivity(callDetail);
                }
            });

            summaryListView.setAdapter(summaryListAdapter);
        }

        //Handle swipe refresh widget.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
    }

    /**
     * Handles the data set changes if there has been summary list adapter created earlier.
     */
    public void notifyDataSetChanged(){
        // Guards calls that arrive before onCreate has built the adapter.
        if (summaryListAdapter != null) {
            summaryListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStop(){
        super.onStop();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
        // After the first stop, onResume asks for permissions only while telephony permissions are
        // still missing.
        AppSettings.setFirstStart(this, false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every return so calls stored while the activity was hidden appear.
        refreshData();
        refreshActionBar();

        if (AppSettings.isFirstStart(this) || !areTelephonePermissionsGranted()){
            requestTelephonePermissions();
        }

        //Handle start of create widget or phone numbers.
        if (areTelephonePermissionsGranted() && isAppWhiteListed() && isDrawOverlayWindowPermissionGranted() && isDoNotDisturbPermissionsGranted() && !AppSettings.isWidgetDisplayed(this)) {
            displayWidgetCreation();
        }else if (areTelephonePermissionsGranted() && isAppWhiteListed() && isDrawOverlayWindowPermissionGranted() && isDoNotDisturbPermissionsGranted() && !AppSettings.hasAddedSMSNumbers(this)){
            displayNumbersSnackBar();
        }
    }

    public void displayWidgetCreation() {
        // Indefinite length keeps the prompt up until the user acts on it.
        Snackbar snackbar = Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), getString(R.string.create_widget_message).toUpperCase(), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.understand_action, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Handle add numbers to SMS reply.
                if (areTelephonePermissionsGranted() && !AppSettings.hasAddedSMSNumbers(MainActivity.this)) {
                    displayNumbersSnackBar();
                }
            }
        });

        snackbar.show();
    }

    /**
     * Refreshes the action bar.
     */
    public void refreshActionBar(){
        // Makes the framework call onPrepareOptionsMenu again, which redraws the power icon and
        // title.
        invalidateOptionsMenu();
    }

    /**
     * Displays information to user that call has been deleted.
     */
    protected void displayCallDeletedSnackBar(){
        View activityView = findViewById(R.id.snack_bar);
        // Falls back to the window's content root when the layout has no dedicated snackbar
        // anchor.
        if (activityView == null){
            activityView = getWindow().getDecorView().findViewById(android.R.id.content);
        }
        Snackbar snackbar = Snackbar
                .make(activityView, R.string.label_restore_call, Snackbar.LENGTH_LONG)
                .setAction(R.string.undo, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //Insert back the deleted call data to database at their original position in agenda.
                        for (Call selectedCall : selectedCalls){
                            // Positions past the end are appended. Example: deleting rows 1 and 3
                            // of five leaves three; restoring row 3 first finds 3 > 2 and appends,
                            // then row 1 is inserted at index 1.
                            if (selectedCall.getListPosition() > summaryCalls.size()-1){
                                summaryCalls.add(selectedCall);
                            }else {
                                summaryCalls.add(selectedCall.getListPosition(), selectedCall);
                            }
                            // Each restored call is also written back to the calls table, since
                            // the delete already removed it there.
                            Utils.insertCallData(MainActivity.this, null, selectedCall);
                        }
                        // Calls selected out of order land out of order; newest first again.
                        Collections.sort(summaryCalls);
                        notifyDataSetChanged();

                    }
                });
        snackbar.show();
    }

    private void refreshData(){
        // Clears and refills rather than reassigning, so the field keeps pointing at the list
        // given to the adapter.
        summaryCalls.clear();
        summaryCalls.addAll(Utils.getAllCallsFromDatabase(this, null));
        Collections.sort(summaryCalls);
        notifyDataSetChanged();

        // Stops the swipe spinner, including when the refresh came from onResume.
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Removes the call data from the database.
     */
    private int removeCallData(Call callToDelete) {
        DatabaseHelper helper = DatabaseHelper.getInstance(this);
        SQLiteDatabase db=helper.getWritableDatabase();
        // Which row to delete, based on the ID
        String selection = "_id=?";
        String[] selectionArgs = { String.valueOf(callToDelete.getId()) };
        // Returns the number of rows removed, 0 when no row has that id.
        return db.delete("calls", selection, selectionArgs);
    }

    /**
     * Inserts the call data into the database.
     */
    private long insertCallData(Call callToInsert) {
        DatabaseHelper helper = DatabaseHelper.getInstance(this);
        SQLiteDatabase db=helper.getWritableDatabase();
        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put("date", callToInsert.getDate());
        values.put("time", callToInsert.getTime());
        values.put("type", callToInsert.getType());
        values.put("sub_type", callToInsert.getSubType());
        values.put("address", callToInsert.getAddress());
        values.put("other", callToInsert.getOther());
        // A reinserted call starts with answer set to 0, whatever the call object held.
        values.put("answer", 0);
        values.put("best_profile_id", callToInsert.getBestProfileID());
        // The nullColumnHack is only used when values is empty, which never happens here.
        return db.insert("calls", " null ", values);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity_bar_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case R.id.power_control:
                // Flips the stored power state first, so the icon and title below read the new
                // value.
                AppSettings.toogleAppPowerOnOff(this);
                item.setIcon(AppSettings.isApplicationPowerOn(this) ? R.drawable.ic_power_on_24dp : R.drawable.ic_power_off_24dp);
                // The title names the action the next tap performs: while power is on it reads as
                // power off.
                item.setTitle(AppSettings.isApplicationPowerOn(this) ? R.string.app_power_off : R.string.app_power_on);
                break;
            case R.id.action_settings:
                openSettings();
                break;
            default:
                break;
        }

        // Returns true for every item, including ones not handled here.
        return true;
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.power_control);
        if (item != null) {
            // Mirrors the stored power state each time the menu is prepared, so the item is right
            // after settings change elsewhere.
            item.setIcon(AppSettings.isApplicationPowerOn(this) ? R.drawable.ic_power_on_24dp : R.drawable.ic_power_off_24dp);
            item.setTitle(AppSettings.isApplicationPowerOn(this) ? R.string.app_power_off : R.string.app_power_on);
        }
        return true;
    }

    /**
     * Display settings activity.
     */
    private void openSettings(){
        Intent settings = new Intent(this, SettingsActivity.class);
        this.startActivity(settings);
    }
}
