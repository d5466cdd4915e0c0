/*
 * Wires the dialog's buttons once it is shown, so input is checked before the dialog closes. An OK
 * tap with fewer than 16 characters after trimming marks the field with an error and keeps the
 * dialog open. A longer token is saved to the MivarenPrefs store, and the activity's token row is
 * relabelled. Cancel only dismisses.
 */
package app.profile.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.aware360.iDriveAware.R;
import com.talvolia.debug.profile.DebugInfoActivity;

import app.settings.store.MivarenPrefs;

public final class TokenDialogShowListener implements DialogInterface.OnShowListener {
    @NonNull public final DebugInfoActivity activity;
    @NonNull public final AlertDialog dialog;
    @NonNull public final EditText tokenInput;

    public TokenDialogShowListener(@NonNull final DebugInfoActivity activity,
                                   @NonNull final AlertDialog dialog,
                                   @NonNull final EditText tokenInput) {
        this.activity = activity;
        this.dialog = dialog;
        this.tokenInput = tokenInput;
    }

    @Override
    public void onShow(final DialogInterface dialogInterface) {
        // Buttons can be fetched only after the dialog is shown. Setting the listener here
        // replaces AlertDialog's default dismiss on every tap.
        final Button okButton = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final String token = tokenInput.getText().toString().trim();
                // Example: "  abc  " trims to 3 characters and is rejected, because surrounding
                // spaces never count toward the 16.
                if (token.length() < 16) {
                    tokenInput.setError(activity.getResources().getString(R.string.invalid));
                }
                else {
                    dialog.dismiss();
                    // getInstance is typed as LongStore, so the cast is needed to reach
                    // putString3.
                    MivarenPrefs prefs = (MivarenPrefs) MivarenPrefs.getInstance(activity);
                    prefs.putString3("keyGitHubToken", token);
                    // apply updates the in-memory preferences at once, so a label read from the
                    // store right away sees the new token.
                    activity.tokenItem.textView.setText(activity.getTokenLabel());
                }
            }
        });

        final Button cancelButton = this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
