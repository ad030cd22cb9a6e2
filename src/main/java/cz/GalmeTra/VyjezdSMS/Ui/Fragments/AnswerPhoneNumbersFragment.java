/*
 * Shows an editable list of answer phone numbers taken from the fragment arguments. The user can
 * delete several numbers at once in a multi-select action mode, with an undo snackbar, and can add
 * numbers by hand or from contacts. Selection is tracked in two places that must change together:
 * selectedNumbers holds the values for undo, and the StringAdapter holds the positions used for
 * highlighting and deletion. Deletions and undo change the list read from the arguments in place.
 * Both add paths start their activity from the host activity, so results arrive at the host's
 * onActivityResult.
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

public class AnswerPhoneNumbersFragment extends BaseFragment {
	public static final String ANSWER_TEL_NUMBERS_ARG_DATA = "ANSWER_TEL_NUMBER_ARG_DATA";
	private static final int ADD_TELEPHONE_NUMBER_ACTIVITY = 1;
	private ListView telNumbersListView;
	/**
	 * Null when the arguments are missing or lack ANSWER_TEL_NUMBERS_ARG_DATA; the adapter and the
	 * selection handlers use it as it is.
	 */
	private ArrayList<String> telephoneNumbers;
	private StringAdapter answerTelephoneNumbersAdapter;
	private View coordinatorLayoutView;
	/**
	 * Values of the checked rows in the order they were checked. It is emptied when an action mode
	 * starts or the page is hidden, but not after a delete, so undo can still read it.
	 */
	private ArrayList<String> selectedNumbers = new ArrayList<>();
	private FloatingActionButton addNumber;
	private LinearLayout selectInputMethodLinearLayout;


	public AnswerPhoneNumbersFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.my_numbers_fragment, container, false);
		if (getArguments() != null)
			telephoneNumbers = getArguments().getStringArrayList(ANSWER_TEL_NUMBERS_ARG_DATA);

		telNumbersListView = (ListView) rootView.findViewById(R.id.telephone_number_list_view);
		addNumber = (FloatingActionButton) rootView.findViewById(R.id.add_number);
		selectInputMethodLinearLayout = (LinearLayout) rootView.findViewById(R.id.select_insert_method_ll);
		LinearLayout contacts = (LinearLayout) rootView.findViewById(R.id.ll_contact_method);
		contacts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimatorHelper.animateViewAlpha(v);
				addContactNumberAction();
			}
		});
		LinearLayout dialLayout = (LinearLayout) rootView.findViewById(R.id.ll_dial_method);
		dialLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimatorHelper.animateViewAlpha(v);
				addNumberAction();
			}
		});

		coordinatorLayoutView = rootView.findViewById(R.id.snack_bar);

		answerTelephoneNumbersAdapter = new StringAdapter(getActivity(),
				R.id.telephone_number_list_view, telephoneNumbers);
		telNumbersListView.setAdapter(answerTelephoneNumbersAdapter);
		// Modal multiple choice starts the action mode on a long press and sends each check change
		// to the listener below.
		telNumbersListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		telNumbersListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
					boolean checked) {
				// Removing by value drops the first equal number, so with repeated numbers the
				// copy removed here may not be the one that was unchecked.
				if (checked)
					selectedNumbers.add(telephoneNumbers.get(position));
				else
					selectedNumbers.remove(telephoneNumbers.get(position));

				// Keeps the adapter's position set in step with the ListView's checked rows; the
				// delete step reads positions only from the adapter.
				answerTelephoneNumbersAdapter.toggleSelection(position);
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
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				switch (item.getItemId()) {
				case R.id.action_delete:
					((ConfirmationDialogBaseActivity) getActivity()).dataHasChanged();
					SparseBooleanArray selected = answerTelephoneNumbersAdapter.getSelectedIds();
					// Walks the keys from highest to lowest, because SparseBooleanArray keeps its
					// keys ascending and removing a later position first leaves the earlier
					// positions valid. Example: with positions 1 and 3 selected in [a,b,c,d], d is
					// removed, then b, leaving [a,c].
					for (int i = (selected.size() - 1); i >= 0; i--) {
						if (selected.valueAt(i)) {
							// Removes by position, so with a repeated value the selected entry
							// is removed.
							telephoneNumbers.remove(selected.keyAt(i));
						}
						notifyDataSetChanged();
					}
					// The undo action relies on selectedNumbers, which still holds the deleted
					// values at this point.
					displayNumberDeleteSnackBar();
					// The stored positions no longer match the shortened list, so they are
					// dropped.
					answerTelephoneNumbersAdapter.removeSelection();
					notifyDataSetChanged();
					mode.finish();

					return true;
				default:
					return false;
				}
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				// Also runs after a delete, because mode.finish leads here; it clears only the
				// positions, which leaves selectedNumbers for undo.
				answerTelephoneNumbersAdapter.removeSelection();
				notifyDataSetChanged();
				mode.finish();
			}
		});
		registerForContextMenu(telNumbersListView);
		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// When the page is hidden, setting the same choice mode again ends any open action mode
		// and unchecks the rows. The adapter and value lists are then emptied to match. The null
		// checks cover calls that arrive before onCreateView.
		if (!isVisibleToUser && telNumbersListView != null && answerTelephoneNumbersAdapter != null) {
			telNumbersListView.setChoiceMode(telNumbersListView.getChoiceMode());
			answerTelephoneNumbersAdapter.removeSelection();
			selectedNumbers.clear();
		}
	}

	protected void displayNumberDeleteSnackBar() {
		Snackbar snackbar = Snackbar.make(coordinatorLayoutView, "Obnovit smazaná čísla",
				Snackbar.LENGTH_LONG);
		snackbar.setAction(R.string.undo, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Appends the saved values to the end of the list, not at their former positions.
				telephoneNumbers.addAll(selectedNumbers);
				notifyDataSetChanged();
			}
		}).show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The choice is made on each resume, so a permission granted while away takes effect on
		// return. With contacts access the button toggles the method chooser; without it, the
		// button goes straight to manual entry. getBaseActivity must not return null here, so the
		// host has to be a BaseActivity.
		if (getBaseActivity().isContactPermissionsGranted())
			addNumber.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openInsertOptionMenu();
				}
			});
		else
			addNumber.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addNumberAction();
				}
			});
	}

	/**
	 * Toggles the chooser between contact and manual entry, and swaps the button icon between add
	 * and arrow to match.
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
	 * Marks the host's data as changed, then starts manual entry from the host activity with
	 * request code 7; the cast requires a ConfirmationDialogBaseActivity host.
	 */
	private void addNumberAction() {
		((ConfirmationDialogBaseActivity) getActivity()).dataHasChanged();
		Intent intent = new Intent(getContext(), AddNewTelephoneNumberActivity.class);
		getActivity().startActivityForResult(intent, 7);
	}

	/**
	 * Uses the same pattern with the system contact picker and request code 9, so the host's
	 * onActivityResult has to handle both codes.
	 */
	private void addContactNumberAction() {
		((ConfirmationDialogBaseActivity) getActivity()).dataHasChanged();
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		getActivity().startActivityForResult(intent, 9);
	}

	public void notifyDataSetChanged() {
		// The method is public and can run before onCreateView creates the adapter, hence the null
		// check.
		if (answerTelephoneNumbersAdapter != null)
			answerTelephoneNumbersAdapter.notifyDataSetChanged();
	}
}
