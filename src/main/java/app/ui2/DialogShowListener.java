/*
 * Attaches the button handlers of a password-reset dialog once the dialog is shown. The positive
 * button gets a PasswordResetClickListener that carries the email field, the dialog and the
 * activity. The negative button gets a DismissClickListener.
 */
package app.ui2;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.util.Objects;

public final class DialogShowListener implements DialogInterface.OnShowListener {

    public final LoginFragment owner;
    public final AlertDialog dialog;
    public final EditText input;
    public final Activity activity;

    public DialogShowListener(LoginFragment owner, AlertDialog dialog, EditText editText, Activity activity) {
        this.owner = owner;
        this.dialog = dialog;
        this.input = editText;
        this.activity = activity;
    }

    @Override
    public final void onShow(DialogInterface dialog) {

        Objects.requireNonNull(this.owner);
        // Setting the listener on the button itself replaces the AlertDialog's automatic dismiss.
        // The dialog therefore stays open when PasswordResetClickListener rejects the email and
        // sets an error on the field.
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new PasswordResetClickListener(this.owner, this.input, this.dialog, this.activity));
        this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(
                new DismissClickListener(this.dialog));
    }
}
