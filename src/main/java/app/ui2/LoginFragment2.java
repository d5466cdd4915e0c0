/*
 * Builds the Vinli sign-in screen. It applies Lato fonts and the theme button style to the views,
 * and on a sign-in tap it checks the email and password. If both pass, it sends a login request
 * through the VinliTokenService taken from the service locator. The answer comes back through a
 * VinliTokenHandler that wraps an ActionCallbackImpl bound to this fragment, and ensureDialog runs
 * just before the request is built. onAttach takes the host activity as the LoginListener, or null
 * if it does not implement it.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.core.AccountManager;
import app.core.TypefaceCache;
import app.service.AuthService;
import app.service.ServiceFactory;
import app.service.ThemeManager;
import app.service.VinliTokenHandler;
import app.service.VinliTokenService;
import app.util.PasswordValidator;

import com.aware360.iDriveAware.R;
import com.talvolia.network.tl.body.VinliLoginRequest;

import java.util.Objects;

public class LoginFragment2 extends BaseFragment {

    public LoginListener listener;

    public EditText emailEdit;
    public EditText passwordEdit;

    @Override
    public final void setupViews(ServiceFactory locator, View root) {
        ServiceFactory factory = getServiceLocator();
        if (factory != null) {
            VinliTokenService vinli = (VinliTokenService) factory.getService(28);
        }
        ThemeManager themeManager = getThemeService();

        Typeface latoBold = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Bold.ttf");
        Typeface latoRegular = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");

        TextView vinliLoginText = root.findViewById(R.id.vinli_login_text);
        vinliLoginText.setTypeface(latoBold);

        emailEdit = root.findViewById(R.id.vinli_email_edit_text);
        emailEdit.setTypeface(latoRegular);
        emailEdit.clearFocus();

        passwordEdit = root.findViewById(R.id.vinli_password_edit_text);
        passwordEdit.setTypeface(latoRegular);
        passwordEdit.clearFocus();

        Button loginButton = root.findViewById(R.id.vinli_sign_in_button);
        loginButton.setTypeface(latoRegular);
        themeManager.styleButton(loginButton);
        loginButton.setOnClickListener((View v) -> {
            // Both inputs are trimmed, so "  abc  " counts as a 3-character password.
            String email = emailEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString().trim();

            // The two checks run independently, so both error messages can show at once.
            boolean email_ok = true;
            boolean password_ok = true;

            /** Check text of email**/
            if (!AccountManager.isValidEmail(email)) {
                email_ok = false;
                emailEdit.setError(getActivity().getResources().getString(R.string.email_not_valid));
            }
            /** Check length of password**/
            if (!PasswordValidator.hasMinimumLength(password, 6)) {
                password_ok = false;
                // The length check and its message both use 6, so a change to one needs the other.
                passwordEdit.setError(getActivity().getResources().getString(R.string.can_not_be_shorter_than_6));
            }

            if (email_ok && password_ok) {
                ServiceFactory serviceFactory = getServiceLocator();
                VinliTokenService vinliService;
                if (serviceFactory != null) {
                    vinliService = (VinliTokenService) serviceFactory.getService(28);
                } else {
                    vinliService = null;
                }
                // With no locator, or no service returned for key 28, the tap does nothing and no
                // error is shown.
                if (vinliService == null) {
                    return;
                }
                ensureDialog();
                ActionCallbackImpl callback = new ActionCallbackImpl(this);
                AuthService networkManager = vinliService.account;
                VinliTokenHandler loginCallback = new VinliTokenHandler(vinliService, callback);
                // Throws NullPointerException when the service has no account service, so the
                // request is never sent.
                Objects.requireNonNull(networkManager);
                VinliLoginRequest request = new VinliLoginRequest(email, password);
                // The request carries the trimmed email and password that passed both checks.
                networkManager.apiClient.loginVinli(request, loginCallback);
            }
        });
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_login_vinli;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that is not a LoginListener leaves listener null rather than failing attach.
            listener = (LoginListener) context;
        } catch (ClassCastException e) {
            listener = null;
        }
    }

    public interface LoginListener {
        void onLoginSuccess();

        void onLoginCancel();
    }
}
