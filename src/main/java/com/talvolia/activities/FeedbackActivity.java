/*
 * Shows a feedback screen with up to three rows (send feedback, share the app and rate the app)
 * and acts on the chosen row. onContainerReady adds each row only when the client config is null
 * or allows it, and the share and rate rows also need the "public.deployment.enable" meta-data,
 * which is true when absent. Each row's selection id is its FeedbackAction ordinal, which
 * onSelected turns back into the action.
 */
package com.talvolia.activities;

import android.content.Intent;
import android.net.Uri;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWClientConfig;

import app.ui.BaseFragmentActivity;
import app.ui.EmptyDialogListener;
import app.ui.Navigator;

import app.service.ThemeManager;
import app.service.ServiceFactory;
import app.service.AccountManager;

import app.ui2.DividerFactory;
import app.ui2.HeaderFragment;
import app.ui2.TextRowFragment;
import fragments.SpacerFactory;

import app.core.AppMetaData;
import app.core.Dialogs;
import app.core.SelectionListener;

public class FeedbackActivity extends BaseFragmentActivity implements SelectionListener {

    /**
     * Set in onContainerReady; onSelected reads appName and supportEmail from it, so a selection
     * relies on the container being ready first.
     */
    public ThemeManager settings;

    @Override
    public final void onDataReady() {

    }

    @Override
    public final void onContainerReady(ServiceFactory serviceFactory) {

        settings = (ThemeManager) getServiceContainer().getService(29);

        AccountManager accountManager = getNotificationService();

        clearTopLayout();

        String feedbackString = getResources().getString(R.string.feedback);
        showHeaderFragment(HeaderFragment.newInstance(feedbackString, true, 0));

        clearScrollableLayout();
        showInScrollable(SpacerFactory.newInstance());

        BWClientConfig clientConfig = accountManager.getClientConfig();
        // A null config shows the row, so without a config every allowed row appears.
        if (clientConfig == null || clientConfig.showContact()) {
            String sendFeedbackString = getResources().getString(R.string.send_feedback);
            showInScrollable(TextRowFragment.newSimpleInstance(FeedbackAction.feedback.ordinal(), sendFeedbackString, true));
            showInScrollable(new DividerFactory());
        }

        boolean publicDeploymentEnable = AppMetaData.getBooleanMetaData(getApplicationContext(), "public.deployment.enable", true);
        if (publicDeploymentEnable) {
            BWClientConfig clientConfigEx = accountManager.getClientConfig();
            if (clientConfigEx == null || clientConfigEx.showShareApp()) {
                String shareAppString = getResources().getString(R.string.share) + " " + settings.appName;
                showInScrollable(TextRowFragment.newSimpleInstance(FeedbackAction.share.ordinal(), shareAppString, true));
                showInScrollable(new DividerFactory());
            }

            // The config is read again for each row rather than reused from the earlier check.
            BWClientConfig clientConfigEx2 = accountManager.getClientConfig();
            if (clientConfigEx2 == null || clientConfigEx2.showRateApp()) {
                String rateAppString = getResources().getString(R.string.rate) + " " + settings.appName;
                showInScrollable(TextRowFragment.newSimpleInstance(FeedbackAction.rate.ordinal(), rateAppString, true));
            }
        }
    }

    @Override
    public final void onLayoutReady() {
        // Closes the screen with the left and right slide animations.
        onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public final void onSelected(int selectionId) {

        // Ids come from the ordinals set in onContainerReady, so they are in range; an id outside
        // 0 to 3 would throw ArrayIndexOutOfBoundsException.
        FeedbackAction feedbackAction = FeedbackAction.values()[selectionId];

        switch (feedbackAction) {
            case feedback:

                String supportEmail = settings.supportEmail;

                // Without a support email, the user is shown a message to contact their manager
                // instead of a mail app being opened.
                if (supportEmail == null || supportEmail.isEmpty()) {

                    Dialogs.showMessageDialog(FeedbackActivity.this, getResources().getString(R.string.send_feedback), getResources().getString(R.string.contact_manager), new EmptyDialogListener());

                } else {

                    Intent intent = new Intent(Intent.ACTION_SEND);

                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{supportEmail});

                    String feedback = getResources().getString(R.string.feedback);
                    intent.putExtra(Intent.EXTRA_SUBJECT, feedback);

                    // The "message/rfc822" type limits the chooser to apps that handle email.
                    intent.setType("message/rfc822");

                    String chooseTitle = getResources().getString(R.string.choose_application);
                    startActivity(Intent.createChooser(intent, chooseTitle));
                }

                break;
            case share:
                String downloadString = getResources().getString(R.string.download_from_here) + "\n\n";
                String gpsLink = "https://play.google.com/store/apps/details?id=";

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, settings.appName);
                // The share text is the download line, a blank line, and the store page address
                // built from this package name.
                shareIntent.putExtra(Intent.EXTRA_TEXT, downloadString + gpsLink + getPackageName());

                String chooseTitle = getResources().getString(R.string.choose_application);
                startActivity(Intent.createChooser(shareIntent, chooseTitle));
                break;
            case rate:
                String gpsLink2 = "market://details?id=";
                Uri uri = Uri.parse(gpsLink2 + getPackageName());
                Intent i = new Intent(Intent.ACTION_VIEW, uri);

                // The market URI needs a store app; when startActivity throws, the same listing is
                // opened through its web address instead.
                try {
                    startActivity(i);
                    overridePendingTransition(R.anim.bottom_slide_in, R.anim.stay);

                } catch (Exception e) {

                    String gpsLink3 = "https://play.google.com/store/apps/details?id=";

                    Navigator.openUri(FeedbackActivity.this, Uri.parse(gpsLink3 + getPackageName()));
                }
                break;
            // diag has no row on this screen, so it would land here and do nothing.
            default:
                break;
        }
    }

    /**
     * Order matters, because the ordinals serve as the row selection ids.
     */
    public enum FeedbackAction {
        feedback,
        share,
        rate,
        diag
    }
}
