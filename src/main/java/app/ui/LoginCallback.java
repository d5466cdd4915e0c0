/*
 * Handles the outcome of the launcher's login. On success the launch moves on to the phone-state
 * permission check. On failure it also moves on if a username and password are stored, and
 * otherwise sends the user to sign-up or login through LauncherRunnable kind 0.
 */
package app.ui;

import com.talvolia.activities.LauncherActivity;
import com.mivaren.context.Diag;

import java.util.Objects;

import app.api.ApiError;
import app.core.AccountManager;
import app.util.StringUtils;

public final class LoginCallback implements app.service.AccountManager.AuthListener {
    public final LauncherActivity activity;

    @Override
    public void onSuccess() {
        Diag.d("LauncherActivity", "checkRegistration loginUser OK");
        LauncherActivity launcher = this.activity;
        int state = LauncherActivity.STATE_INIT;
        launcher.checkPhoneStatePermission();
    }

    @Override
    public void onFailure(ApiError error) {
        LauncherActivity launcher = this.activity;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("checkRegistration loginUser KO: ");
        String errorReason = error.toString();
        stringBuilder.append(errorReason);
        String message = stringBuilder.toString();
        int state = LauncherActivity.STATE_INIT;
        Objects.requireNonNull(launcher);
        AccountManager accountManager = AccountManager.getInstance(launcher);
        String username = accountManager.getUsername();
        String password = accountManager.getPassword();
        // With a stored, non-blank pair the launch continues despite the failed login, and the log
        // masks the password with asterisks.
        if (!StringUtils.isBlank(username) && !StringUtils.isBlank(password)) {
            Diag.d("LauncherActivity", message + " " + username + " **********");
            launcher.checkPhoneStatePermission();
        } else if (launcher.isActivityAlive) {
            // runOnUiThread moves the switch to the sign-up or login screen onto the main thread.
            launcher.runOnUiThread(new LauncherRunnable(launcher, 0));
        }
    }

    public LoginCallback(LauncherActivity launcher) {
        this.activity = launcher;
    }
}
