/*
 * Shows an editable list of telephone numbers taken from the fragment arguments, and lets the user
 * delete, restore or add entries. Deleting uses the list's multi-select action mode. The adapter
 * tracks the checked positions, while selectedNumbers keeps the checked values for the snackbar
 * undo. Adding hands off to the host activity through startActivityForResult, either to a manual
 * entry screen or to the system contact picker, so the results arrive in that activity. The host
 * must be a ConfirmationDialogBaseActivity, because every edit marks its data as changed.
 */
package cz.GalmeTra.VyjezdSMS.Ui.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import cz.GalmeTra.VyjezdSMS.R;
import cz.GalmeTra.VyjezdSMS.Ui.Activities.AddNewTelephoneNumberActivity;
import cz.GalmeTra.VyjezdSMS.Ui.Activities.ConfirmationDialogBaseActivity;
import cz.GalmeTra.VyjezdSMS.Ui.Adapters.StringAdapter;
import cz.GalmeTra.VyjezdSMS.Utils.AnimatorHelper;

import java.util.ArrayList;

public class PhoneNumbersFragment extends BaseFragment {

    private static final String TAG = PhoneNumbersFragment.class.getSimpleName();

    /**
     * Request codes given to the host activity's startActivityForResult, so its onActivityResult
     * can tell a manual entry (4) from a contact pick (6); the resend fragment uses 7 and 9.
     */
    public static final int ADD_TELEPHONE_NUMBER_ACTIVITY = 4;
    public static final int ADD_CONTACT_TELEPHONE_NUMBER_ACTIVITY = 6;

    public static final String TEL_NUMBERS_ARG_DATA = "TEL_NUMBERS_ARG_DATA";

    private ListView telNumbersListView;
    /**
     * Stays null when no arguments are supplied; delete and undo change this list in place.
     */
    private ArrayList<String> telephoneNumbers;
    private StringAdapter numbersAdapter;

    private LinearLayout selectInputMethodLinearLayout;
    private FloatingActionButton addNumber;

    private View coordinatorLayoutView;

    /**
     * Values checked in the current action mode. They are kept after the mode ends so the undo can
     * put them back, and cleared when a new action mode starts or the fragment is hidden.
     */
    private ArrayList<String> selectedNumbers = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getArguments() != null) {
            telephoneNumbers = getArguments().getStringArrayList(TEL_NUMBERS_ARG_DATA);
        }

        View view = inflater.inflate(R.layout.my_numbers_fragment, container, false);

        telNumbersListView = (ListView) view.findViewById(R.id.telephone_number_list_view);
        addNumber = (FloatingActionButton) view.findViewById(R.id.add_number);

        coordinatorLayoutView = view.findViewById(R.id.snack_bar);

        numbersAdapter = new StringAdapter(getActivity(), R.id.telephone_number_list_view, telephoneNumbers);
        telNumbersListView.setAdapter(numbersAdapter);
        telNumbersListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        telNumbersListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                if (checked) {
                    selectedNumbers.add(telephoneNumbers.get(position));
                } else {
                    selectedNumbers.remove(telephoneNumbers.get(position));
                }
                numbersAdapter.toggleSelection(position);
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.delete_menu, menu);
                selectedNumbers.clear();
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // False tells the framework the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                boolean retValue = false;
                switch (item.getItemId()) {
                    case R.id.action_delete:
                        ((ConfirmationDialogBaseActivity) getActivity()).dataHasChanged();
                        SparseBooleanArray selectedIds = numbersAdapter.getSelectedIds();
                        // Walks the selected keys from highest to lowest so that each removal
                        // leaves the lower positions unshifted. With [a,b,c,d] and positions 1 and
                        // 3 checked, index 3 (d) goes first and then 1 (b), leaving [a,c];
                        // ascending order would remove b first and then find no index 3.
                        for (int i = selectedIds.size() - 1; i >= 0; i--) {

                            if (selectedIds.valueAt(i)) {
                                telephoneNumbers.remove(selectedIds.keyAt(i));
                            }
                            notifyDataSetChanged();
                        }
                        retValue = true;

                        // selectedNumbers still holds the deleted values here, which is what the
                        // undo action re-adds.
                        displayNumberDeleteSnackBar();
                        numbersAdapter.removeSelection();
                        notifyDataSetChanged();

                        mode.finish();
                        break;
                }
                // Only the delete item is handled; any other item returns false and leaves the
                // mode open.
                return retValue;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                numbersAdapter.removeSelection();
                notifyDataSetChanged();
                mode.finish();
            }
        });

        // fill insert method types
        selectInputMethodLinearLayout = (LinearLayout) view.findViewById(R.id.select_insert_method_ll);
        LinearLayout contactMethodLinearLayout = (LinearLayout) view.findViewById(R.id.ll_contact_method);
        contactMethodLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimatorHelper.animateViewAlpha(view);
                addContactNumberAction();
            }
        });
        LinearLayout dialLinearLayout = (LinearLayout) view.findViewById(R.id.ll_dial_method);
        dialLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimatorHelper.animateViewAlpha(view);
                addNumberAction();
            }
        });

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        // Re-applying the same choice mode makes the ListView end any running action mode and
        // clear its checks; the adapter selection and recorded values are dropped too. The null
        // checks cover calls made before onCreateView.
        if (!isVisibleToUser) {

            // leave multichoice mode
            if (telNumbersListView != null && numbersAdapter != null) {
                telNumbersListView.setChoiceMode(telNumbersListView.getChoiceMode());
                numbersAdapter.removeSelection();
                selectedNumbers.clear();
            }
        }
    }

    /**
     * Undo appends the recorded numbers to the end of the list, so deleting b from [a,b,c,d] and
     * undoing gives [a,c,d,b], not the earlier order.
     */
    protected void displayNumberDeleteSnackBar() {
        Snackbar
                .make(coordinatorLayoutView, "Obnovit smazaná čísla", Snackbar.LENGTH_LONG)
                .setAction(R.string.undo, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        telephoneNumbers.addAll(selectedNumbers);
                        notifyDataSetChanged();
                    }
                })
                .show(); // Don’t forget to show!
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-bound on every resume so a permission granted while away takes effect: with contact
        // access the button toggles the chooser panel, and without it the button goes straight to
        // manual entry.
        if (getBaseActivity().isContactPermissionsGranted()) {
            addNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openInsertOptionMenu();
                }
            });
        } else {
            addNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addNumberAction();
                }
            });
        }

    }

    /**
     * Toggles the chooser panel and swaps the button icon to match, so a second tap closes the
     * panel again.
     */
    public void openInsertOptionMenu() {
        if (selectInputMethodLinearLayout.getVisibility() == View.VISIBLE) {
            selectInputMethodLinearLayout.setVisibility(View.INVISIBLE);
            addNumber.setImageResource(R.drawable.add_white_48dp);
        } else {
            selectInputMethodLinearLayout.setVisibility(View.VISIBLE);
            addNumber.setImageResource(R.drawable.ic_arrow_white_48dp);
        }
    }

    /**
     * Marks the host's data as changed before launching, whether or not a number is then entered;
     * the result reaches the activity with request code 4.
     */
    private void addNumberAction() {
        ((ConfirmationDialogBaseActivity) getActivity()).dataHasChanged();
        Intent intent = new Intent(getContext(), AddNewTelephoneNumberActivity.class);
        getActivity().startActivityForResult(intent, ADD_TELEPHONE_NUMBER_ACTIVITY);
    }

    /**
     * Same change marking, then the system contact picker over all contacts; the pick returns to
     * the host activity with request code 6.
     */
    private void addContactNumberAction() {
        ((ConfirmationDialogBaseActivity) getActivity()).dataHasChanged();
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        getActivity().startActivityForResult(intent, ADD_CONTACT_TELEPHONE_NUMBER_ACTIVITY);
    }

    /**
     * Does nothing until onCreateView has built the adapter.
     */
    public void notifyDataSetChanged() {
        if (numbersAdapter != null) {
            numbersAdapter.notifyDataSetChanged();
        }
    }
}
