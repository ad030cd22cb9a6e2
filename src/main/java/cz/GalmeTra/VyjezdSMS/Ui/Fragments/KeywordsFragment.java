/*
 * Shows the keyword list taken from the fragment arguments, supports deleting several keywords in
 * a multi-select action mode with an undo snackbar, and launches AddNewKeywordActivity to add one.
 * Checked rows are tracked twice: selectedNumbers holds the keyword values for undo, and the
 * StringAdapter holds the positions for highlighting and deletion, so both must change together.
 * Deletions and undo modify the list read from the arguments in place, then refresh the adapter.
 */
package cz.GalmeTra.VyjezdSMS.Ui.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import cz.GalmeTra.VyjezdSMS.R;
import cz.GalmeTra.VyjezdSMS.Ui.Activities.AddNewKeywordActivity;
import cz.GalmeTra.VyjezdSMS.Ui.Activities.ConfirmationDialogBaseActivity;
import cz.GalmeTra.VyjezdSMS.Ui.Adapters.StringAdapter;

import java.util.ArrayList;

public class KeywordsFragment extends Fragment {
    @SuppressWarnings("unused")
    private static final String TAG = "KeywordsFragment";
    public static final String KEYWORDS_ARG_DATA = "KEYWORDS_ARG_DATA";
    /**
     * Public so that the host activity can recognise this request code in its onActivityResult.
     */
    public static final int ADD_KEYWORD_ACTIVITY = 5;
    /**
     * Null when the arguments are missing or lack KEYWORDS_ARG_DATA; the adapter and the selection
     * handlers use it as it is.
     */
    private ArrayList<String> keywords;
    private ListView keywordsListView;
    private StringAdapter keywordsAdapter;
    private View coordinatorLayoutView;
    /**
     * Holds keywords in the order they were checked. It is emptied when an action mode starts or
     * the page is hidden, but kept after a delete so undo can restore them.
     */
    private ArrayList<String> selectedNumbers = new ArrayList<>();

    public KeywordsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        if (getArguments() != null)
            keywords = getArguments().getStringArrayList(KEYWORDS_ARG_DATA);

        View rootView = inflater.inflate(R.layout.keywords_fragment, container, false);
        keywordsListView = (ListView) rootView.findViewById(R.id.keywords_list_view);
        FloatingActionButton addKeyword = (FloatingActionButton) rootView.findViewById(R.id.add_new_keyword);
        coordinatorLayoutView = rootView.findViewById(R.id.snack_bar);

        keywordsAdapter = new StringAdapter(getContext(), R.id.keywords_list_view, keywords);
        keywordsListView.setAdapter(keywordsAdapter);
        keywordsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        keywordsListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
                                                  boolean checked) {
                // Removing by value drops the first equal keyword, so with duplicates the other
                // copy's value may be removed instead.
                if (checked)
                    selectedNumbers.add(keywords.get(position));
                else
                    selectedNumbers.remove(keywords.get(position));

                keywordsAdapter.toggleSelection(position);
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
                    SparseBooleanArray selected = keywordsAdapter.getSelectedIds();
                    // Goes from the highest selected position down, so each removal leaves the
                    // lower positions valid. Example: with positions 0 and 2 selected in [x,y,z],
                    // z goes first, then x, leaving [y].
                    for (int i = (selected.size() - 1); i >= 0; i--) {
                        if (selected.valueAt(i)) {
                            keywords.remove(selected.keyAt(i));
                        }
                        notifyDataSetChanged();
                    }
                    // Shown before the selection is cleared; undo later appends the values kept in
                    // selectedNumbers to the end of the list.
                    displayNumberDeleteSnackBar();
                    // The position keys no longer match the shorter list, so they are dropped.
                    keywordsAdapter.removeSelection();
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
                keywordsAdapter.removeSelection();
                notifyDataSetChanged();
                mode.finish();
            }
        });
        registerForContextMenu(keywordsListView);

        addKeyword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addKeywordsAction();
            }
        });
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (!isVisibleToUser && keywordsListView != null && keywordsAdapter != null) {
            // Setting the same choice mode again ends a running action mode and unchecks the rows,
            // so hiding the page never leaves a half-finished selection. The null checks cover
            // calls made before the view exists.
            keywordsListView.setChoiceMode(keywordsListView.getChoiceMode());
            keywordsAdapter.removeSelection();
            selectedNumbers.clear();
        }
    }

    protected void displayNumberDeleteSnackBar() {
        Snackbar snackbar = Snackbar.make(coordinatorLayoutView, "Obnovit smazaná čísla",
                Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.undo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keywords.addAll(selectedNumbers);
                notifyDataSetChanged();
            }
        }).show();
    }

    private void addKeywordsAction() {
        Intent intent = new Intent(getActivity(), AddNewKeywordActivity.class);
        // Because it is started from the activity, the result reaches the activity's
        // onActivityResult.
        getActivity().startActivityForResult(intent, ADD_KEYWORD_ACTIVITY);
    }


    public void notifyDataSetChanged() {
        // Skips the refresh while the fragment is not attached to an activity.
        if (isAdded())
            keywordsAdapter.notifyDataSetChanged();
    }
}
