package app.ui2;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.aware360.iDriveAware.R;

import java.lang.ref.WeakReference;

import app.api.ApiError;
import app.core.Config;
import app.core.Dialogs;
import app.core.TypefaceCache;
import app.service.AccountManager;
import app.service.LoginResultHandler;
import app.service.ServiceFactory;
import app.service.ThemeManager;
import app.ui.BaseFragmentActivity;
import app.ui.ClickActionListener;
import app.ui.DialogClickListener;
import app.ui.ToggleClickListener;
import app.util.ConnectivityUtils;
import app.util.StringUtils;

/**
 * The login screen: username and password, the password reset dialog and, where sign-up is
 * enabled, the way to it. It shows in the sign-up-or-login screen and in the re-login screen
 * after a session expired, which passes the error that ended the session. A good login goes back
 * to the launcher, signed in; a refused one shows the server's message.
 */
public class LoginFragment extends BaseFragment {
    /** The error code of a login screen that shows no error. */
    public static final int NO_ERROR = 0;
    private static final String KEY_ERROR_CODE = "KeyErrorCode";
    private static final String KEY_ERROR_MESSAGE = "KeyErrorMessage";

    /** The welcome screen's host, which opens sign-up; null in the re-login screen. */
    public WelcomeFragment.WelcomeListener listener;
    public EditText usernameEdit;
    public EditText passwordEdit;

    /** A login screen showing the error (code and message) that sent the user to it. */
    public static LoginFragment newInstance(int code, String message) {
        LoginFragment fragment = new LoginFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(KEY_ERROR_CODE, code);
        arguments.putString(KEY_ERROR_MESSAGE, message);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.tt_fragment_login;
    }

    @Override
    public final void setupViews(ServiceFactory serviceFactory, View view) {
        ThemeManager themeManager = getThemeService();
        Typeface regular = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");

        ((ImageView) view.findViewById(R.id.logo)).setImageDrawable(themeManager.logoDrawable);

        // The error that ended the session, when there is one.
        TextView errorView = view.findViewById(R.id.text_view_error);
        Bundle arguments = getArguments();
        int code = arguments != null ? arguments.getInt(KEY_ERROR_CODE, NO_ERROR) : NO_ERROR;
        String message = arguments != null ? arguments.getString(KEY_ERROR_MESSAGE) : null;
        if (code != NO_ERROR || !StringUtils.isEmpty(message)) {
            errorView.setTypeface(regular);
            errorView.setText(message);
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }

        usernameEdit = view.findViewById(R.id.id_edit_text_username);
        usernameEdit.setTypeface(regular);
        // The user who last signed in on this device is offered again.
        String savedUsername = app.core.AccountManager.getInstance(getContext()).getUsername();
        if (!StringUtils.isEmpty(savedUsername)) {
            usernameEdit.setText(savedUsername);
        }
        passwordEdit = view.findViewById(R.id.id_edit_text_password);
        passwordEdit.setTypeface(regular);

        Button loginButton = view.findViewById(R.id.login_button);
        loginButton.setTypeface(regular);
        themeManager.styleLandingButton(loginButton);
        loginButton.setOnClickListener(new ClickActionListener(this, 1));

        TextView forgotPassword = view.findViewById(R.id.forgot_password);
        forgotPassword.setTypeface(regular);
        forgotPassword.setOnClickListener(new DialogClickListener(this, 1));

        // Sign-up is offered only where the build enables it and a welcome screen can open it.
        TextView signUp = view.findViewById(R.id.sign_up_link);
        if (listener != null && Config.isLoginSignupEnabled(getContext())) {
            signUp.setTypeface(regular);
            signUp.setOnClickListener(new ToggleClickListener(this, 1));
            signUp.setVisibility(View.VISIBLE);
        } else {
            signUp.setVisibility(View.GONE);
        }
    }

    /**
     * Logs in with the typed username and password. An empty field is refused on the screen and
     * no network means no attempt; otherwise the server's answer goes to AuthHandler.
     */
    public final void attemptLogin() {
        String username = usernameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        // Both fields are checked, so both errors show at once.
        boolean valid = true;
        if (username.isEmpty()) {
            usernameEdit.setError(getResources().getString(R.string.can_not_be_blank));
            valid = false;
        }
        if (password.isEmpty()) {
            passwordEdit.setError(getResources().getString(R.string.can_not_be_blank));
            valid = false;
        }
        if (!valid) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (!ConnectivityUtils.isNetworkAvailable(activity, false)) {
            Dialogs.showNetworkError(activity);
            return;
        }
        if (activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).hideKeyboard();
        }
        showProgressDialog();
        final WeakReference<FragmentActivity> activityRef = new WeakReference<>(activity);
        AccountManager accountManager = getTripsService();
        accountManager.engine.login(username, password, new LoginResultHandler(accountManager, true, username,
                new AuthHandler(this, activityRef)));
    }

    /**
     * The answer to a login: on success the engine of the earlier session is shut down
     * (EngineShutdownTask) before going back to the launcher, which starts it for this user; a
     * refusal is shown (LoginResultRunnable).
     */
    public static final class AuthHandler implements AccountManager.AuthListener {
        public final LoginFragment owner;
        public final WeakReference<FragmentActivity> activityRef;

        public AuthHandler(LoginFragment owner, WeakReference<FragmentActivity> activityRef) {
            this.owner = owner;
            this.activityRef = activityRef;
        }

        @Override
        public void onSuccess() {
            owner.runOnUiThreadSafe(new EngineShutdownTask(this, activityRef));
        }

        @Override
        public void onError(ApiError error) {
            owner.runOnUiThreadSafe(new LoginResultRunnable(owner, error.code, error.getMessage()));
        }
    }

    /** The progress dialog of a request under way (a login, a password reset). */
    public final void showProgressDialog() {
        ensureDialog();
    }

    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The re-login screen hosts this screen too, and has no welcome screen to go back to.
        listener = context instanceof WelcomeFragment.WelcomeListener ? (WelcomeFragment.WelcomeListener) context : null;
    }
}
