/*
 * Runnable that handles a login result code and message for a LoginFragment. An already-logged-in
 * code starts a logout. Any other code dismisses the fragment's dialog and shows the message, with
 * a link in it split out.
 */
package app.ui2;

import android.util.Patterns;

import androidx.fragment.app.FragmentActivity;

import com.aware360.iDriveAware.R;

import app.core.Dialogs;
import app.service.AuthService;
import app.ui.MultiTaskCallback;
import app.util.StringUtils;

import java.util.regex.Matcher;

public final class LoginResultRunnable implements Runnable {
    public final LoginFragment owner;
    public final int code;
    public final String message;

    public LoginResultRunnable(LoginFragment owner, int code, String message) {
        this.owner = owner;
        this.code = code;
        this.message = message;
    }

    @Override
    public final void run() {
        LoginFragment loginFragment = owner;
        int code = this.code;
        String message = this.message;
        int i = LoginFragment.NO_ERROR;
        // This path returns before dismissDialog, so the dialog stays open while logout runs with
        // a MultiTaskCallback constructed with 1.
        if (code == AuthService.ErrorCode.__alreadyLoggedIn__.getCode()) {
            loginFragment.getTalvoLiaApp().logout(false, new MultiTaskCallback(loginFragment, 1));
            return;
        }

        loginFragment.dismissDialog();
        FragmentActivity activity = loginFragment.getActivity();
        if (activity == null) {
            return;
        }

        // a link in the message is offered separately from the text
        Matcher matcher = Patterns.WEB_URL.matcher(message);
        String url = null;
        if (matcher.find()) {
            url = matcher.group();
            message = message.replace(url, "");
        }

        boolean hasUrl = !StringUtils.isEmpty(url);

        String cancel = null;
        // The cancel label is passed only when a link was found, and null otherwise.
        // DialogConfirmListener receives whether a link exists and the link itself.
        if (hasUrl) cancel = loginFragment.getResources().getString(R.string.cancel);
        Dialogs.showTwoButtonDialog(activity, "", message, loginFragment.getResources().getString(R.string.ok), new DialogConfirmListener(loginFragment, hasUrl, url), cancel, null);
    }
}
