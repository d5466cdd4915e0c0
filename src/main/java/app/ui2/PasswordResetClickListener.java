/*
 * Positive-button handler of the password-reset dialog. It validates the typed email first. When
 * the email passes, it closes the dialog, shows a progress dialog and sends a PasswordResetRequest
 * through the AuthService API client. A PasswordResetCallback that holds the owner, activity and
 * email receives the reply.
 */
package app.ui2;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.aware360.iDriveAware.R;
import com.talvolia.network.tl.body.PasswordResetRequest;

import app.core.AccountManager;
import app.service.AuthService;
import app.service.ServiceFactory;

import java.util.Objects;

public final class PasswordResetClickListener implements View.OnClickListener {

    public final LoginFragment owner;
    public final EditText emailInput;
    public final AlertDialog dialog;
    public final Activity activity;

    public PasswordResetClickListener(LoginFragment owner, EditText emailInput, AlertDialog dialog, Activity activity) {
        this.owner = owner;
        this.emailInput = emailInput;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {

        Objects.requireNonNull(this.owner);

        // The input is trimmed first, so text made only of spaces counts as blank, and the trimmed
        // address is the one sent.
        String email = this.emailInput.getText().toString().trim();

        // A failed check sets an error on the field and returns without dismissing, so the dialog
        // stays open for correction. The blank check comes before the format check, so empty input
        // gets the blank message.
        if (email.isEmpty()) {
            this.emailInput.setError(this.owner.getResources().getString(R.string.can_not_be_blank));
        } else if (!AccountManager.isValidEmail(email)) {
            this.emailInput.setError(this.owner.getResources().getString(R.string.invalid_email));
        } else {
            // The dialog is dismissed and progress is shown before the request is sent. The reply
            // is therefore handled with the dialog already closed.
            this.dialog.dismiss();
            this.owner.showProgressDialog();

            ServiceFactory services = this.owner.getServiceLocator();
            // AuthService is looked up from the service locator under id 13.
            AuthService authService = services != null ? (AuthService) services.getService(13) : null;
            PasswordResetCallback callback = new PasswordResetCallback(this.owner, this.activity, email);

            authService.apiClient.resetPassword(new PasswordResetRequest(email), callback);
        }
    }
}
