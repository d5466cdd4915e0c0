/*
 * Hosts the entry screens for a user who is not signed in. It swaps a single fullscreen fragment
 * between a welcome screen, a sign-up form and a login form. When the service container is ready,
 * it stores a service cast to ThemeManager and shows the welcome fragment. That fragment reports
 * the user's pick through onOptionSelected. The anonymous and device picks first open an agreement
 * dialog whose text links to the terms of use and the privacy policy, and its OK button passes the
 * pick to SignUpChoiceListener. The static post methods let helper objects queue a redirect or an
 * error message through runIfActive.
 */
package com.talvolia.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.aware360.iDriveAware.R;

import compat.DrawableLoader;
import app.core.TypefaceCache;
import app.ui2.LoginFragment;
import app.ui2.SignupFragment;
import app.ui2.WelcomeFragment;
import app.service.ServiceFactory;
import app.service.ThemeManager;
import app.ui.BaseFragmentActivity;
import app.ui.LauncherRedirectRunnable;
import app.ui.PrivacyPolicySpan;
import app.ui.SignUpDismissListener;
import app.ui.SignUpErrorRunnable;
import app.ui.TermsOfUseSpan;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignUpOrLoginActivity
        extends BaseFragmentActivity
        implements WelcomeFragment.WelcomeListener {

    public static final int NO_REQUEST = 0;
    /**
     * Stays null until onContainerReady runs.
     */
    public ThemeManager accountService;
    /**
     * While this is non-null, a repeated anonymous or device pick builds nothing, so two taps
     * cannot stack two agreement dialogs.
     */
    public AlertDialog dialog;

    @Override
    public final void onContainerReady(final ServiceFactory factory) {
        this.accountService = (ThemeManager)
                getServiceContainer().getService(29);
        // Every screen switch in this class uses the same pair of calls: clearFullscreenLayout,
        // then showInFullscreen.
        clearFullscreenLayout();
        showInFullscreen(new WelcomeFragment());
    }

    @Override
    public final void onLayoutReady() {
        // The layout-ready callback takes the same path as Back, which rebuilds the welcome
        // screen.
        onBackPressed();
    }

    @Override
    public final void onDataReady() {
    }

    @Override
    public final void onOptionSelected(final WelcomeFragment.WelcomeListener.WelcomeOption option) {
        switch (option) {
            case _register_: {
                clearFullscreenLayout();
                // The sign-up form always gets an empty arguments bundle.
                final Fragment signup = new SignupFragment();
                final Bundle arguments = new Bundle();
                signup.setArguments(arguments);
                showInFullscreen(signup);
                break;
            }
            case _anonymous_:
            case _device: {
                if (null == this.dialog) {
                    final Typeface defaultFont = TypefaceCache.getTypeface(this, "fonts/Lato-Regular.ttf");
                    final TextView messageView = new TextView(this);
                    messageView.setGravity(Gravity.CENTER);
                    // getDimension returns pixels as a float, and the int cast drops the fraction.
                    final int padding = (int) this.getResources().getDimension(R.dimen.margin_10_dip);
                    messageView.setPadding(padding, padding, padding, padding);
                    // The unit is pixels because getDimension has already scaled the sp resource,
                    // so naming sp here would scale the size twice.
                    messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimension(R.dimen.text_size_17_sp));
                    messageView.setTypeface(defaultFont);
                    messageView.setTextColor(DrawableLoader.getColor(this, R.color.dark_gray));

                    final String plainMessage =
                            this.getResources().getString(R.string.sign_in_msg);
                    final SpannableStringBuilder message =
                            new SpannableStringBuilder(plainMessage);
                    // The localized link text is compiled as a case-insensitive regular
                    // expression. For example, with the message "Accept the Terms of Use" and the
                    // pattern text "terms of use", the match runs from 11 to 23.
                    Pattern pattern = Pattern.compile(this.getResources().getString(R.string.terms_of_use), Pattern.CASE_INSENSITIVE);
                    Matcher matcher = pattern.matcher(plainMessage);
                    TermsOfUseSpan termsOfUseSpan = new TermsOfUseSpan(this);
                    while (matcher.find()) {
                        message.setSpan(termsOfUseSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    pattern = Pattern.compile(this.getResources().getString(R.string.privacy_policy), Pattern.CASE_INSENSITIVE);
                    // Matching runs on plainMessage, not on the builder. The builder was built
                    // from that same string, so offsets found in one apply directly to the other.
                    matcher = pattern.matcher(plainMessage);
                    PrivacyPolicySpan privacyPolicySpan = new PrivacyPolicySpan(this);
                    while (matcher.find()) {
                        message.setSpan(privacyPolicySpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    messageView.setText(message);
                    // Without LinkMovementMethod the clickable spans would not react to taps, and
                    // the transparent highlight hides the colour flash on tap.
                    messageView.setMovementMethod(LinkMovementMethod.getInstance());
                    messageView.setHighlightColor(android.graphics.Color.TRANSPARENT);

                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString((R.string.Agreement)));
                    builder.setView(messageView);
                    builder.setCancelable(true);
                    // A null listener means Cancel only dismisses the dialog.
                    builder.setNegativeButton(getString((R.string.cancel)), null);
                    builder.setPositiveButton(this.getText(R.string.ok),
                            new SignUpChoiceListener(this, option));
                    // show() builds and displays the dialog in one step. The dismiss listener is
                    // attached afterwards and holds the activity only through a weak reference.
                    this.dialog = builder.show();
                    final WeakReference<SignUpOrLoginActivity> weakThis = new WeakReference<SignUpOrLoginActivity>(this);
                    this.dialog.setOnDismissListener(new SignUpDismissListener(weakThis));
                }
                break;
            }
            case _login_:
                clearFullscreenLayout();
                // The login screen replaces the current screen in the same way as the sign-up
                // screen.
                showInFullscreen(LoginFragment.newInstance(0, null));
                break;
            default:
                break;
        }
    }

    /**
     * These are static and take the activity as an argument, so helper objects can call them with
     * the activity they hold.
     */
    public static void postSignUp(final SignUpOrLoginActivity thiz) {
        thiz.runIfActive((new LauncherRedirectRunnable(thiz)));
    }

    public static void postLoginMessage(final SignUpOrLoginActivity thiz,
                                        final String message) {
        thiz.runIfActive(new SignUpErrorRunnable(thiz, message));
    }

    /**
     * Back never leaves the activity through this override. It always rebuilds the welcome screen,
     * even when that screen is already showing.
     */
    @Override
    public final void onBackPressed() {
        clearFullscreenLayout();
        showInFullscreen(new WelcomeFragment());
    }
}
