package cz.GalmeTra.VyjezdSMS.Ui.Activities;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import cz.GalmeTra.VyjezdSMS.R;

/**
 * An editing screen: once dataHasChanged has been called, Back or Up asks whether to save the
 * changes (onPositiveButtonClicked) or discard them (onNegativeButtonClicked). Without a change
 * both just close the screen.
 */
public abstract class ConfirmationDialogBaseActivity extends BaseActivity {

    private boolean dataChanged = false;

    public void dataHasChanged() {
        dataChanged = true;
    }

    /**
     * Called right after the save / discard dialog is shown.
     */
    public abstract void onDialogDisplayed();

    /**
     * The user chose to save the changes.
     */
    public abstract void onPositiveButtonClicked();

    /**
     * The user chose to discard the changes.
     */
    public abstract void onNegativeButtonClicked();

    /**
     * Up arrives here too, through BaseActivity.onOptionsItemSelected.
     */
    @Override
    public void onBackPressed() {
        if (!dataChanged) {
            finish();
            return;
        }
        // Dismissing the dialog without a choice keeps the screen open with its changes.
        new AlertDialog.Builder(this)
                .setTitle(R.string.save_changes_title)
                .setMessage(R.string.save_changes_message)
                .setPositiveButton(R.string.save_action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onPositiveButtonClicked();
                    }
                })
                .setNegativeButton(R.string.discard_action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onNegativeButtonClicked();
                    }
                })
                .show();
        onDialogDisplayed();
    }
}
