/*
 * Clickable span that opens the terms of service URL from the activity's account service under the
 * terms of use menu title. Like PrivacyPolicySpan, it only underlines its text when drawn and
 * leaves the paint color unchanged.
 */
package app.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.SignUpOrLoginActivity;

import app.link.LinkOpener;

public final class TermsOfUseSpan extends ClickableSpan {
    public final SignUpOrLoginActivity activity;

    public TermsOfUseSpan(final SignUpOrLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        LinkOpener.open(this.activity,
                this.activity.getResources().getString(R.string.terms_of_use_menu),
                this.activity.accountService.termsOfServiceUrl);
    }

    @Override
    public void updateDrawState(TextPaint paramTextPaint) {
        paramTextPaint.setUnderlineText(true);
    }
}
