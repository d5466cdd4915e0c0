/*
 * Builds the sign-up screen and registers a new account from it. On the button press it checks the
 * entered name, email and password fields, and only when all pass and a network is present does it
 * ask the trips service to register while a progress dialog shows. The register callbacks go
 * through runOnUiThreadSafe and end either in checkServerSignupDate, which closes the dialog and
 * hands over to the launcher, or in showError. Setup also turns the terms-of-use and
 * privacy-policy phrases of the agreement text into tappable links and wires the sign-in link to
 * the host's WelcomeListener captured in onAttach.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.api.ApiError;
import app.core.AccountManager;
import app.core.AppMetaData;
import app.core.Dialogs;
import app.core.TypefaceCache;
import app.util.ConnectivityUtils;
import app.service.AccountManager.RegisterListener;
import app.service.ServiceFactory;
import app.service.ThemeManager;
import app.ui.ActivityActionRunnable;
import app.ui.BaseFragmentActivity;
import app.ui.LauncherRedirectRunnable;
import app.util.PasswordValidator;
import app.link.LinkOpener;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.SignUpOrLoginActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignupFragment extends BaseFragment {

    /**
     * Host activity as a WelcomeListener, set in onAttach; it stays null when the host does not
     * implement that interface, and the sign-in link then does nothing.
     */
    public app.ui2.WelcomeFragment.WelcomeListener listener;

    @Override
    public final int getLayoutId() {
        return R.layout.tt_fragment_signup;
    }

    @Override
    public final void setupViews(final ServiceFactory sf, final View view) {
        final ThemeManager themeManager = getThemeService();
        FragmentActivity activity = requireActivity();
        // Paints the whole window, not only this fragment's view, with the silver color.
        activity.getWindow().setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(requireContext(), R.color.silver));
        final Typeface bold = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Bold.ttf");
        // Despite its name, this holds the Lato Regular font file; the inputs, the button and the
        // link texts use it.
        final Typeface semiBold = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");

        ImageView logoView = view.findViewById(R.id.logo_signup);
        logoView.setImageDrawable(themeManager.logoDrawable);

        TextView createAccount = view.findViewById(R.id.create_account_text);
        createAccount.setTypeface(bold);
        createAccount.setTextColor(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.black));
        final EditText firstName = view.findViewById(R.id.edit_text_signup_firstname);
        firstName.setTypeface(semiBold);
        firstName.clearFocus();
        final EditText lastName = view.findViewById(R.id.edit_text_signup_lastname);
        lastName.setTypeface(semiBold);
        lastName.clearFocus();
        final EditText emailEdit = view.findViewById(R.id.email_edit_text);
        emailEdit.setTypeface(semiBold);
        emailEdit.clearFocus();
        final EditText passwordEdit = view.findViewById(R.id.password_edit_text);
        passwordEdit.setTypeface(semiBold);
        passwordEdit.clearFocus();
        final EditText confirmPasswordEdit = view.findViewById(R.id.confirm_password_edit_text);
        confirmPasswordEdit.setTypeface(semiBold);
        confirmPasswordEdit.clearFocus();
        final Button signupButton = (Button) view.findViewById(R.id.signup_button);
        signupButton.setTypeface(semiBold);
        themeManager.styleLandingButton(signupButton);
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Names and email are trimmed, so "  Al " counts as "Al"; the passwords below are
                // taken exactly as typed, so surrounding spaces count toward their length and the
                // match check.
                final String firstNameTxt = firstName.getText().toString().trim();
                final String lastNameTxt = lastName.getText().toString().trim();
                final String emailTxt = emailEdit.getText().toString().trim();
                final String passwdTxt = passwordEdit.getText().toString();
                final String confirmPasswdTxt = confirmPasswordEdit.getText().toString();
                AccountManager am = AccountManager.instance;
                // All six checks run up front and each failing field gets its own error, so the
                // user sees every problem in one press.
                boolean firstNameValid = PasswordValidator.hasMinimumLength(firstNameTxt, 2);
                boolean lastNameValid = PasswordValidator.hasMinimumLength(lastNameTxt, 2);
                boolean emailValid = AccountManager.isValidEmail(emailTxt);
                boolean passwordValid = PasswordValidator.hasMinimumLength(passwdTxt, 6);
                boolean confirmPasswordValid = PasswordValidator.hasMinimumLength(confirmPasswdTxt, 6);
                boolean passwordConfirmed = confirmPasswdTxt.equals(passwdTxt);
                boolean valid = true;
                if (!firstNameValid) {
                    firstName.setError(getActivity().getResources().getString(R.string.can_not_be_shorter_than_2));
                    valid = false;
                }
                if (!lastNameValid) {
                    lastName.setError(getActivity().getResources().getString(R.string.can_not_be_shorter_than_2));
                    valid = false;
                }
                if (!emailValid) {
                    emailEdit.setError(getActivity().getResources().getString(R.string.email_not_valid));
                    valid = false;
                }
                if (!passwordValid) {
                    passwordEdit.setError(getActivity().getResources().getString(R.string.can_not_be_shorter_than_6));
                    valid = false;
                }
                if (!confirmPasswordValid) {
                    confirmPasswordEdit.setError(getActivity().getResources().getString(R.string.can_not_be_shorter_than_6));
                    valid = false;
                }
                // This runs after the length check on the same field, so when the confirmation is
                // both short and different, e.g. "abc" against "abcdef", the mismatch message
                // replaces the length message.
                if (!passwordConfirmed) {
                    confirmPasswordEdit.setError(getResources().getString(R.string.password_entries_does_not_match));
                    valid = false;
                }

                // Nothing is sent while any field failed; connectivity is checked only after
                // validation, so field errors still show offline.
                if (!valid) {
                    return;
                }
                boolean networkAvailable = ConnectivityUtils.isNetworkAvailable(getActivity(), false);
                if (!networkAvailable) {
                    Dialogs.showNetworkError(getActivity());
                    return;
                }
                // The keyboard is hidden only when the host is a BaseFragmentActivity.
                FragmentActivity activity = getActivity();
                if (activity instanceof BaseFragmentActivity) {
                    BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) activity;
                    baseFragmentActivity.hideKeyboard();
                }
                // The progress dialog stays up until one of the callbacks below leads to its
                // dismissal.
                ensureDialog();
                final RegisterListener listener = new RegisterListener() {

                    @Override
                    public void onSuccess() {
                        runOnUiThreadSafe(() -> {
                            // The dialog is ensured again right before the hand-over runnable,
                            // whose first step dismisses it.
                            ensureDialog();
                            checkServerSignupDate(sf).run();
                        });
                    }

                    @Override
                    public void onFailure(final ApiError code) {
                        runOnUiThreadSafe(() -> showError(code));
                    }
                };
                // The trimmed names and email and the raw password are sent; the confirmation
                // value is only used locally.
                getTripsService().register(firstNameTxt, lastNameTxt, emailTxt, null, passwdTxt,
                        false, listener);
            }
        });

        TextView agreeToPrivacyView = view.findViewById(R.id.agree_to_privacy_text);
        agreeToPrivacyView.setTypeface(semiBold);
        agreeToPrivacyView.setTextColor(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.dark_gray));
        String agreeToPrivacyString = getResources().getString(R.string.sign_up_msg);
        final SpannableStringBuilder str = new SpannableStringBuilder(agreeToPrivacyString);
        String termsOfUse = getResources().getString(R.string.terms_of_use);
        // The localized phrase is compiled as a case-insensitive regular expression and searched
        // for in the full message, so a link is added only where the translated message actually
        // contains that phrase; if it is absent, the text stays plain.
        Pattern p = Pattern.compile(termsOfUse, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(agreeToPrivacyString);

        ClickableSpan cs = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                LinkOpener.openLink(getActivity(),
                        getResources().getString(R.string.terms_of_use_menu),
                        themeManager.termsOfServiceUrl);
            }

            // The superclass method is not called, so the link keeps the view's dark gray text
            // color and only gains an underline.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        };
        while (m.find()) {
            str.setSpan(cs, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        String privacyPolicy = getResources().getString(R.string.privacy_policy);
        p = Pattern.compile(privacyPolicy, Pattern.CASE_INSENSITIVE);
        m = p.matcher(agreeToPrivacyString);
        // A separate span object, so the privacy link opens its own page and keeps its own range
        // in the builder.
        cs = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                LinkOpener.openLink(getActivity(),
                        getResources().getString(R.string.privacy_policy_menu),
                        themeManager.privacyPolicyUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        };
        while (m.find()) {
            str.setSpan(cs, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        agreeToPrivacyView.setText(str);
        // LinkMovementMethod routes taps on the text to the clickable spans; without it the links
        // are drawn but do not react.
        agreeToPrivacyView.setMovementMethod(LinkMovementMethod.getInstance());

        TextView alreadyHaveAnAccountView = view.findViewById(R.id.already_have_an_account);
        alreadyHaveAnAccountView.setTextColor(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.blue_2));
        // The sign-in link shows unless the app's metadata sets "login.signin.enable" to false; a
        // missing key counts as enabled.
        boolean enableSign = AppMetaData.getBooleanMetaData(getContext(),
                "login.signin.enable", true);
        if (enableSign) {
            alreadyHaveAnAccountView.setTypeface(semiBold);
            alreadyHaveAnAccountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onOptionSelected(app.ui2.WelcomeFragment.WelcomeListener.WelcomeOption._login_);
                    }
                }
            });
            alreadyHaveAnAccountView.setVisibility(View.VISIBLE);
        } else {
            alreadyHaveAnAccountView.setVisibility(View.GONE);
        }
    }

    /**
     * What follows a successful sign-up, once the new account's identity is loaded: the progress
     * dialog closes and the sign-up screen hands over to the launcher, which starts the app
     * signed in.
     */
    public final Runnable checkServerSignupDate(final ServiceFactory sf) {
        return () -> {
            // Called from onSuccess's UI-thread block; the launcher redirect only happens when the
            // host is a SignUpOrLoginActivity, otherwise the dialog just closes and this screen
            // stays.
            dismissDialog();
            FragmentActivity activity = getActivity();
            if (activity instanceof SignUpOrLoginActivity) {
                new LauncherRedirectRunnable((SignUpOrLoginActivity) activity).run();
            }
        };
    }

    /** A refused sign-up: the progress dialog closes and the server's reason is shown. */
    public final void showError(final ApiError error) {
        new ActivityActionRunnable(new RegisterCallback(this), error, 2).run();
    }

    @Override
    public final void onAttach(final @NonNull Context context) {
        super.onAttach(context);
        try {
            // When the host does not implement WelcomeListener the cast fails and the field is
            // cleared rather than keeping a listener from an earlier attach.
            listener = (app.ui2.WelcomeFragment.WelcomeListener) context;
        } catch (final ClassCastException e) {
            listener = null;
        }
    }
}
