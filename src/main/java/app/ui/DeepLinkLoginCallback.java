/*
 * Receives the outcome of registering during a deep link. On success it logs the user name and
 * moves the activity on to its read-phone-state permission check. On failure it logs the error and
 * finishes the activity with a false result.
 */
package app.ui;

import com.talvolia.activities.DeepLinkActivity;
import com.mivaren.context.Diag;

import app.api.ApiError;
import app.service.AccountManager;

public final class DeepLinkLoginCallback implements AccountManager.RegisterListener {
    public final DeepLinkActivity activity;
    public final String userName;

    public DeepLinkLoginCallback(DeepLinkActivity deepLinkActivity, String str) {
        this.activity = deepLinkActivity;
        this.userName = str;
    }

    @Override
    public void onSuccess() {
        Diag.d("DeepLinkActivity", "Deep Link: logged in as -> " + this.userName);
        DeepLinkActivity.checkReadPhoneStatePermission(this.activity);
    }

    @Override
    public void onRegistrationFailed(ApiError apiError) {
        // apiError must not be null, because toString is called on it directly.
        Diag.d("DeepLinkActivity", "Deep Link: registration failed: " + apiError.toString());
        this.activity.finishWithResult(false, "Registration failed");
    }
}
