/*
 * Shows the list of numbers for resending, passed in under RESEND_TEL_NUMBERS_ARG_DATA, and
 * supports deleting, restoring and adding entries. Long-press multi-select opens a delete action
 * mode. The adapter holds the checked positions, and selectedNumbers holds the checked strings so
 * a snackbar undo can re-add them. New numbers come from a manual entry screen or the contact
 * picker, both launched on the host activity with this fragment's request codes. Each change calls
 * dataHasChanged on the host, which must be a ConfirmationDialogBaseActivity.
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

import androidx.annotation.Nullable;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import cz.GalmeTra.VyjezdSMS.R;
import cz.GalmeTra.VyjezdSMS.Ui.Activities.AddNewTelephoneNumberActivity;
import cz.GalmeTra.VyjezdSMS.Ui.Activities.ConfirmationDialogBaseActivity;
import cz.GalmeTra.VyjezdSMS.Ui.Adapters.StringAdapter;
import cz.GalmeTra.VyjezdSMS.Utils.AnimatorHelper;

import java.util.ArrayList;

public class ResendPhoneNumbersFragment extends BaseFragment {


    /**
     * Passed to the host activity's startActivityForResult so its onActivityResult can route a
     * manual entry (7) or a contact pick (9) to this list rather than to another screen's.
     */
    public static final int ADD_TELEPHONE_NUMBER_ACTIVITY = 7;
    public static final int ADD_CONTACT_TELEPHONE_NUMBER_ACTIVITY = 9;

    public static final String RESEND_TEL_NUMBERS_ARG_DATA = "RESEND_TEL_NUMBERS_ARG_DATA";

    private ListView telNumbersListView;
    /**
     * Null if the fragment was created without arguments; edited in place by delete and undo.
     */
    private ArrayList<String> telephoneNumbers;
    private StringAdapter resendNumbersAdapter;

    private LinearLayout selectInputMethodLinearLayout;
    private FloatingActionButton addNumber;

    private View coordinatorLayoutView;

    /**
     * Checked values of the current action mode. They survive the end of the mode for the undo,
     * and are reset when a new mode starts or the fragment is hidden.
     */
    private ArrayList<String> selectedNumbers = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.my_numbers_fragment, container, false);

        if (getArguments() != null) {
            telephoneNumbers = getArguments().getStringArrayList(RESEND_TEL_NUMBERS_ARG_DATA);
        }

        telNumbersListView = (ListView) view.findViewById(R.id.telephone_number_list_view);
        addNumber = (FloatingActionButton) view.findViewById(R.id.add_number);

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

        coordinatorLayoutView = view.findViewById(R.id.snack_bar);

        resendNumbersAdapter = new StringAdapter(getActivity(), R.id.telephone_number_list_view, telephoneNumbers);
        telNumbersListView.setAdapter(resendNumbersAdapter);
        telNumbersListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        telNumbersListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                if (checked) {
                    // Values are looked up by position at check time, before any deletion shifts
                    // the list.
                    selectedNumbers.add(telephoneNumbers.get(position));
                } else {
                    selectedNumbers.remove(telephoneNumbers.get(position));
                }
                resendNumbersAdapter.toggleSelection(position);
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
                // Nothing in the menu changes per selection, so false is returned.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                boolean retValue = false;
                switch (item.getItemId()) {
                    case R.id.action_delete:
                        ((ConfirmationDialogBaseActivity) getActivity()).dataHasChanged();
                        SparseBooleanArray selectedIds = resendNumbersAdapter.getSelectedIds();
                        // Removes from the highest checked position down so earlier removals never
                        // shift later targets. For example, with positions 0 and 2 checked in
                        // [x,y,z], z is removed and then x, leaving [y].
                        for (int i = selectedIds.size() - 1; i >= 0; i--) {

                            if (selectedIds.valueAt(i)) {
                                telephoneNumbers.remove(selectedIds.keyAt(i));
                            }
                            notifyDataSetChanged();
                        }
                        retValue = true;

                        // Shown before the selection is cleared; the undo uses selectedNumbers,
                        // which still holds the removed values.
                        displayNumberDeleteSnackBar();
                        resendNumbersAdapter.removeSelection();
                        notifyDataSetChanged();

                        mode.finish();
                        break;
                }
                // Any item other than delete returns false and the mode stays open.
                return retValue;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                resendNumbersAdapter.removeSelection();
                notifyDataSetChanged();
                mode.finish();
            }
        });

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        if (!isVisibleToUser) {
            // Guards against a visibility change that arrives before the view and adapter exist.
            if (telNumbersListView != null && resendNumbersAdapter != null) {

                //multichoice mode needs to be removed when switching between fragments
                telNumbersListView.setChoiceMode(telNumbersListView.getChoiceMode());
                resendNumbersAdapter.removeSelection();
                selectedNumbers.clear();

            }
        }
    }

    /**
     * The undo appends the saved values at the end, so [p,q,r] with p deleted becomes [q,r,p]
     * after undo.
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

        // The listener is set on each resume, so the button's behaviour follows the current
        // contact permission: the chooser panel when granted, direct manual entry otherwise.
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
     * Each tap flips the chooser panel between visible and invisible and switches the button icon
     * accordingly.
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
     * The data is marked changed before the entry screen opens, even if the user then cancels; the
     * result goes to the activity with request code 7.
     */
    private void addNumberAction() {
        ((ConfirmationDialogBaseActivity) getActivity()).dataHasChanged();
        Intent intent = new Intent(getContext(), AddNewTelephoneNumberActivity.class);
        getActivity().startActivityForResult(intent, ADD_TELEPHONE_NUMBER_ACTIVITY);
    }

    /**
     * Opens the system contact picker; its result goes to the host activity with request code 9.
     */
    private void addContactNumberAction() {
        ((ConfirmationDialogBaseActivity) getActivity()).dataHasChanged();
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        getActivity().startActivityForResult(intent, ADD_CONTACT_TELEPHONE_NUMBER_ACTIVITY);
    }

    /**
     * No-op while the adapter has not been built yet.
     */
    public void notifyDataSetChanged() {
        if (resendNumbersAdapter != null) {
            resendNumbersAdapter.notifyDataSetChanged();
        }
    }
}
