/*
 * Builds a read-only diagnostics page in one pass when the service container is ready: account
 * fields, source control details, app configuration, build values, and device identity and
 * hardware, followed by action rows. Plain rows are text rows separated by DividerFactory entries.
 * Each clickable row carries an integer id that comes back through onSelected, which opens the
 * token dialog, broadcasts LED intents, throws a test exception or clears the access token. The
 * page is not rebuilt after an action, so the values shown are those read when it was built.
 */
package com.talvolia.debug.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import broadcast.BroadcastHelper;

import com.aware360.iDriveAware.R;
import com.mivaren.context.ActivityManager;

import app.core.AccountManager;
import app.core.AppMetaData;
import app.core.Config;
import app.core.Dialogs;
import app.core.DriveMonitor;
import app.core.SelectionListener;

import app.profile.ui.TextRowFragment;
import app.profile.ui.TokenDialogShowListener;

import app.service.AuthService;
import app.service.ServiceFactory;

import app.ui.BaseFragmentActivity;

import app.ui2.DividerFactory;
import app.ui2.HeaderFragment;
import views.SectionHeaderFragment;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class DebugInfoActivity extends BaseFragmentActivity implements SelectionListener {

    /**
     * Locale.US keeps weekday and month abbreviations in English whatever the device locale; the
     * pattern gives weekday, day, month, four-digit year and 24-hour time.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "EEE, d MMM yyyy HH:mm:ss", Locale.US);

    public TextRowFragment tokenItem;

    @Override
    public final void onContainerReady(ServiceFactory container) {
        Context context = getApplicationContext();

        AuthService authService = (AuthService)container.getService(13);

        clearTopLayout();
        showHeaderFragment(HeaderFragment.newInstance("Profile", true, 0));
        clearScrollableLayout();

        AccountManager a =AccountManager.getInstance(context);
        showInScrollable(SectionHeaderFragment.newSectionHeader("USER", false));

        showInScrollable(new DividerFactory());
        String firstName;
        // Each field is read while holding the AccountManager instance's lock, so it sees values
        // written by any code that updates these fields under that same lock.
        synchronized (a) {
            firstName = a.firstName;
        }
        String lastName;
        synchronized (a) {
            lastName = a.lastName;
        }
        showInScrollable(TextRowFragment.newTextRow("FullName: "
                + firstName
                + " "
                + lastName));
        showInScrollable(new DividerFactory());

        showInScrollable(TextRowFragment.newTextRow("UserName: "
                + a.getUsername()));
        showInScrollable(new DividerFactory());


        showInScrollable(TextRowFragment.newTextRow("ConsumerId: "
                + a.getConsumerId()));
        showInScrollable(new DividerFactory());

        String removeToken = "Remove Token";

        // Id 6 is handled in onSelected by clearing the stored access token.
        showInScrollable(TextRowFragment.newClickableRow(6, removeToken, R.drawable.disclosure_2x));
        showInScrollable(new DividerFactory());



        showInScrollable(SectionHeaderFragment.newSectionHeader("GIT", false));
        showInScrollable(new DividerFactory());
        // Id 1 opens the token entry dialog in onSelected; the label shows the token masked as in
        // getTokenLabel.
        tokenItem = TextRowFragment.newClickableRow(1, getTokenLabel(), R.drawable.ic_edit_32_black);

        showInScrollable(tokenItem);

        showInScrollable(new DividerFactory());
        showInScrollable(TextRowFragment.newTextRow("Branch: release/Android-TLFleet-prod-17.7.22070600.323"));
        showInScrollable(new DividerFactory());
        showInScrollable(TextRowFragment.newTextRow("BranchHash: 63f5623f4"));

        showInScrollable(new DividerFactory());
        showInScrollable(SectionHeaderFragment.newSectionHeader("APP", false));
        showInScrollable(new DividerFactory());
        // startTime is taken as epoch milliseconds by the Date constructor.
        showInScrollable(TextRowFragment.newTextRow("RunningSince: "
                        + dateFormat.format(new Date(getBWApplication().startTime))));
        showInScrollable(new DividerFactory());
        // Both hosts are read from the AuthService's network client fields at the time the page is
        // built.
        showInScrollable(TextRowFragment.newTextRow("Host US: "
                        + authService.networkClient.baseUrl));
        showInScrollable(new DividerFactory());
        showInScrollable(TextRowFragment.newTextRow("Host Personal: "
                        + authService.networkClient.euBaseUrl));
        showInScrollable(new DividerFactory());
        showInScrollable(TextRowFragment.newTextRow("BackendTarget: "
                        + Config.getTarget(context)));
        showInScrollable(new DividerFactory());
        showInScrollable(TextRowFragment.newTextRow("ThemeEnable: "
                        + Config.isThemeEnabled(context)));
        showInScrollable(new DividerFactory());
        showInScrollable(TextRowFragment.newTextRow("VinliEnable: "
                        + AppMetaData.getBooleanMetaData(context, "vinli.enable", false)));
        showInScrollable(new DividerFactory());
        String scoreType = AppMetaData.getStringMetaData(context, "score.type");
        // Missing or empty meta-data is shown as "mivaren".
        if (scoreType == null || scoreType.length() == 0) {
            scoreType = "mivaren";
        }
        showInScrollable(TextRowFragment.newTextRow("ScoreType: "
                + scoreType));
        showInScrollable(new DividerFactory());
        showInScrollable(TextRowFragment.newTextRow("TeamsEnable: "
                   + AppMetaData.getBooleanMetaData(context, "teams.enable", true)));
        showInScrollable(new DividerFactory());
        showInScrollable(TextRowFragment.newTextRow("DebugEnable: "
                   + Config.isDebugEnabled(context)));
        showInScrollable(new DividerFactory());
        showInScrollable(TextRowFragment.newTextRow("Monitoring: "
                   + DriveMonitor.modeName(context)));
        showInScrollable(new DividerFactory());
        // Shows a count, the size of the collection of active manual drives, not the drives
        // themselves.
        showInScrollable(TextRowFragment.newTextRow("Active monitoring: "
                   + ActivityManager.ActiveManualDrives().size()));

        showInScrollable(new DividerFactory());
        showInScrollable(SectionHeaderFragment.newSectionHeader("BUILD", false));
        showInScrollable(new DividerFactory());
        showInScrollable(TextRowFragment.newTextRow("AppName: "
                        + getResources().getString(R.string.app_name)));
        showInScrollable(new DividerFactory());
        showInScrollable(TextRowFragment.newTextRow("AppId: com.example.driverapp"));
        showInScrollable(new DividerFactory());
        showInScrollable(TextRowFragment.newTextRow("AppVersion: 17.7.22070600.323.323"));
        showInScrollable(new DividerFactory());
        showInScrollable(TextRowFragment.newTextRow("SdkVersion: 17.7.22070600"));
        showInScrollable(new DividerFactory());
        showInScrollable(TextRowFragment.newTextRow("Flavor: idriveawareProd"));
        showInScrollable(new DividerFactory());
        showInScrollable(TextRowFragment.newTextRow("BuildType: release"));

        showInScrollable(new DividerFactory());
        // Stays empty if UTF-8 is reported unsupported, so the row then shows just its label.
        String u = "";
        try {
            // The ANDROID_ID string is encoded as UTF-8 and hashed into a name-based (version 3,
            // MD5) UUID, so the same device ID always maps to the same UUID; the result is
            // upper-cased.
            u = UUID.nameUUIDFromBytes(
                    Settings.Secure.getString(getContentResolver(),
                            Settings.Secure.ANDROID_ID).getBytes("utf8"))
                    .toString()
                    .toUpperCase();
        } catch (UnsupportedEncodingException e) {
            e.toString();
        }
        showInScrollable(SectionHeaderFragment.newSectionHeader("DEVICE", false));
        showInScrollable(new DividerFactory());
        showInScrollable(TextRowFragment.newTextRow("UUID: "
                        + u));
        showInScrollable(new DividerFactory());
        showInScrollable(TextRowFragment.newTextRow("Manufacturer: "
                        + android.os.Build.MANUFACTURER));
        showInScrollable(new DividerFactory());
        showInScrollable(TextRowFragment.newTextRow("Model: "
                        + android.os.Build.MODEL));
        showInScrollable(new DividerFactory());
        showInScrollable(TextRowFragment.newTextRow("AndroidRelease: "
                        + android.os.Build.VERSION.RELEASE));
        showInScrollable(new DividerFactory());
        showInScrollable(TextRowFragment.newTextRow("AndroidSDK: "
                        + Build.VERSION.SDK_INT));
        showInScrollable(new DividerFactory());

        showInScrollable(SectionHeaderFragment.newSectionHeader("MOBELISK", false));
        // Ids 3 and 4 send the LED on and LED off broadcast intents through BroadcastHelper.
        showInScrollable(TextRowFragment.newClickableRow(3, "LED ON!", R.drawable.disclosure_2x));
        showInScrollable(new DividerFactory());
        showInScrollable(TextRowFragment.newClickableRow(4, "LED OFF!", R.drawable.disclosure_2x));

        showInScrollable(SectionHeaderFragment.newSectionHeader("CRASH", false));
        // Id 5 makes onSelected throw a RuntimeException.
        showInScrollable(TextRowFragment.newClickableRow(5, "SIMULATE A CRASH", R.drawable.disclosure_2x));
        showInScrollable(new DividerFactory());
        showInScrollable(SectionHeaderFragment.newSectionHeader("", false));
    }

    @Override
    public final void onDataReady() {
        // no-op
    }

    @Override
    public final void onLayoutReady() {
        // The activity goes back as soon as its layout is ready; overridePendingTransition is
        // called right after, so the slide animations replace the default transition for that
        // exit.
        onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    /**
     * Shows only the first and last 8 characters of the stored token, with " ... " between; e.g. a
     * 20-character token shows characters 1-8 and 13-20. A missing token or one shorter than 16
     * characters gets the placeholder, so the two ends never overlap.
     */
    public final String getTokenLabel() {
        String token = Config.getGitHubToken(this);
        if (token != null && token.length() >= 16) {
            return "Token: " + token.substring(0, 8) + " ... " +
                    token.substring(token.length() - 8);
        } else {
            return "Token: (empty/invalid)";
        }
    }

    @Override
    public final void onSelected(int itemId) {
        // Ids come from the clickable rows built in onContainerReady; an id with no case, such as
        // 2, does nothing.
        switch (itemId) {
            case 1:
                LayoutInflater inf = getLayoutInflater();
                // The inflated view becomes the dialog's content. The show listener, which
                // receives the dialog and the EditText, is set before show() so it is in place
                // when the dialog first appears.
                View view = inf.inflate(R.layout.dialog_fragment_enter_github_token, null);
                final EditText editText = (EditText)view.findViewById(R.id.edit_text_github_token);
                AlertDialog dialog = Dialogs.buildCustomDialog(this,
                        view,
                        getResources().getString(R.string.Github),
                        null,
                        null);
                dialog.setOnShowListener(new TokenDialogShowListener(this, dialog, editText));
                dialog.show();

                break;

            case 3:
                BroadcastHelper.getInstance(this).send(new Intent("com.talvolia.broadcast.MOBELISK_LED_ON"));
                break;

            case 4:
                BroadcastHelper.getInstance(this).send(new Intent("com.talvolia.broadcast.MOBELISK_LED_OFF"));
                break;

            case 5:
                // simulate a crash
                throw new RuntimeException("This is a crash");

            case 6:
                // Only the stored access token is cleared; the rows already built, including the
                // user names, stay as they were.
                AccountManager.getInstance(this).clearAccessToken();
                break;
        }
    }
}
