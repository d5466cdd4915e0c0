/*
 * Clickable text span that opens the privacy policy URL from the activity's account service,
 * titled with the privacy policy menu string, and draws its text underlined.
 */
package app.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.SignUpOrLoginActivity;

import app.link.LinkOpener;

public final class PrivacyPolicySpan
        extends ClickableSpan {
    public final SignUpOrLoginActivity activity;

    public PrivacyPolicySpan(final SignUpOrLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        LinkOpener.open(this.activity,
                this.activity.getResources().getString(R.string.privacy_policy_menu),
                this.activity.accountService.privacyPolicyUrl);
    }

    @Override
    public void updateDrawState(TextPaint paramTextPaint) {
        // Only the underline is set and super is not called, so the span keeps the paint's
        // existing color instead of the default link color.
        paramTextPaint.setUnderlineText(true);
    }
}
