/*
 * Builds the settings screen as a scrolling list of row fragments whose ids are MenuItem2
 * ordinals. Row taps come back through onSelected and switch changes through onFlagChanged.
 * onContainerReady must run first, because it fetches the services that buildMenu reads without
 * null checks. buildMenu runs again whenever the engine lifecycle broadcast reports state 0, and
 * it reassigns the row and switch fields that the toggle runnables, dialog listeners and
 * onResumeFragments read. onResumeFragments resyncs those rows with the current monitor mode and
 * registers the receiver, which onPause unregisters.
 */
package com.talvolia.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.aware360.iDriveAware.R;
import com.talvolia.common.BWApplication;
import com.talvolia.datamodel.BWClientConfig;
import com.talvolia.datamodel.PageResult;
import com.talvolia.debug.loma.LomaActivity;
import com.talvolia.debug.profile.DebugInfoActivity;
import com.talvolia.workers.MonitorModeWorker2;

import app.core.AccountManager;
import app.core.AppMetaData;
import app.core.Config;
import app.core.Dialogs;
import app.core.DriveMonitor;
import app.core.FlagListener;
import app.core.PermissionUtils;
import app.core.Section;
import app.core.SelectionListener;
import app.core.Executors;
import app.media.LogShareTask;
import app.service.OrganizationService;
import app.service.ServiceFactory;
import app.service.VinliTokenService;
import app.ui.BaseFragmentActivity;
import app.ui.DebugMenuListener;
import app.ui.SettingsCompletionListener;
import app.ui.SettingsFileCallback;
import app.ui.SettingsResetClickListener;
import app.ui2.DividerFactory;
import app.ui2.HeaderFragment;
import views.SectionHeaderFragment;
import app.ui2.TabButtonsFragment;
import app.ui2.TextRowFragment;
import app.ui2.ToggleRowFragment;

import broadcast.BroadcastHelper;
import compat.DrawableLoader;

import java.io.File;

public class SettingsActivity extends BaseFragmentActivity implements SelectionListener, FlagListener
{
    // Menu options
    public enum MenuItem2
    {
        /**
         * Each constant's ordinal is the id given to its row fragment and the position later
         * received by onSelected and onFlagChanged. Both sides derive it from the same enum, so
         * reordering the constants changes the ids but keeps them matched.
         */
        MENU_ACCOUNT,
        MENU_EXTRA_INFO,
        MENU_LOGOUT,
        MENU_PROFILE,
        MENU_FLEETS,
        MENU_SCHEDULES,
        MENU_VEHICLE_CLASS,
        MENU_MONITOR_DRIVE,
        MENU_MANUAL_DRIVE,
        MENU_FEEDBACK,
        MENU_LEGAL,
        MENU_ADD_VEHICLE,
        MENU_VINLI,
        MENU_DEBUG_INFO,
        MENU_DEBUG_LOCATIONS,
        MENU_DEBUG_SEND_LOG,
        MENU_DEBUG_SEND_DIAG
    }

    /**
     * The account row is kept so that onResumeFragments can rewrite its text with the current
     * username.
     */
    public TextRowFragment accountItem;
    /**
     * The send-log row is kept so that MENU_DEBUG_SEND_LOG can anchor its popup to the row's view.
     * It is set only when the debug section is shown.
     */
    public TextRowFragment sendLogItem;
    /**
     * Stays null until buildMenu adds the monitor row. The row is only added when the client
     * config enables trip recording settings and the account is not a customer, so every reader
     * checks for null first.
     */
    public ToggleRowFragment monitorDriveSwitch;
    /**
     * Stays null until buildMenu adds the manual row. The row requires the
     * manual.mode.switch.enable metadata flag, which defaults to off, and a non-customer account.
     */
    public ToggleRowFragment manualDriveSwitch;

    /**
     * A non-null vinliToken gives the diagnostics row a green bullet, and a tap on that row then
     * shows an already-connected message instead of opening the Vinli screen.
     */
    public VinliTokenService vinliState;

    public OrganizationService scheduleStore;

    /**
     * Assigned only while the debug section is built. The send-diag row appears only after this is
     * set, and that row's handler zips this directory.
     */
    public File diagFile;

    public app.service.AccountManager userData;

    @Override
    public final void onContainerReady(ServiceFactory sf)
    {
        status = (Section.SETTINGS);

        // Services are looked up by numeric id and cast. buildMenu dereferences userData,
        // scheduleStore and vinliState directly, so these assignments must come before it runs.
        vinliState = (VinliTokenService) sf.getService(28);
        userData = (app.service.AccountManager) sf.getService(23);
        scheduleStore = (OrganizationService) sf.getService(2);

        // Ensure we show a clean page
        clearTopLayout();

        Fragment f = HeaderFragment.newInstance(getResources().getString(R.string.settings), false, 0);
        showHeaderFragment(f);

        // buildMenu fills the scrollable area between the header and the bottom tab bar, and later
        // rebuilds replace only that area.
        buildMenu();

        clearBottomLayout();

        showInBottom(new DividerFactory());
        showInBottom(new TabButtonsFragment());
    }

    // Rebuilds the menu when the engine reports state 0
    public BroadcastReceiver monitorReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context c, Intent i)
        {
            // A broadcast without the extra also reads as 0 and so triggers a rebuild.
            int state = i.getIntExtra("state", 0);
            if (state == 0)
            {
                // The rebuild is wrapped in runIfActive instead of running directly inside
                // onReceive.
                runIfActive(new Runnable() {public void run()
                {
                    buildMenu();
                }});
            }
        }
    };

    @Override
    public final void onLayoutReady()
    {
        // ignore
    }

    @Override
    public final void onDataReady()
    {
        // ignore
    }

    public final String monitorStatusText()
    {
        Context appContext = getApplicationContext();

        // A positive expiration timestamp appends the formatted date and time, without the year
        // and with an abbreviated month, after a single space. Zero or a negative value leaves
        // only the monitor label.
        long exp = MonitorModeWorker2.getExpirationTimestamp(appContext);

        String text = "";
        if (exp > 0)
        {
            String sz = DateUtils.formatDateTime(appContext, exp, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
            text = new StringBuilder(" ").append(getResources().getString(R.string.drive_monitoring_until, sz)).toString();
        }

        return getResources().getString(R.string.monitor_drives) + text;
    }

    public final void openScreen(Intent i)
    {
        // Every sub-screen opened from this list uses the same slide-in-from-right transition.
        startActivity(i);
        overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    public final void buildMenu()
    {
        // Ensure we are showing an empty layout
        clearScrollableLayout();

        Context appContext = getApplicationContext();

        // am answers the customer and shouldMonitor checks that hide several rows below.
        AccountManager am = AccountManager.getInstance(appContext);

        Fragment f;

        f = SectionHeaderFragment.newInstance(getResources().getString(R.string.account), false);
        showInScrollable(f);

        accountItem = TextRowFragment.newSimpleInstance(MenuItem2.MENU_ACCOUNT.ordinal(),
                                                        AccountManager.getInstance(this).getUsername(),
                                                        true);
        showInScrollable(accountItem);

        f = new DividerFactory();
        showInScrollable(f);

        // The extra-info row appears only when the identity config exists and has at least one
        // result, so an empty result list hides it.
        PageResult identityFields = userData.getIdentityConfig();
        if (identityFields != null && !identityFields.getResults().isEmpty())
        {
            f = TextRowFragment.newSimpleInstance(MenuItem2.MENU_EXTRA_INFO.ordinal(),
                                                  getResources().getString(R.string.extra_info),
                                                  true);
            showInScrollable(f);

            f = new DividerFactory();
            showInScrollable(f);
        }

        BWClientConfig logoutConfig = userData.getClientConfig();
        // A missing client config shows Logout; otherwise the config's flag decides.
        boolean showLogout = logoutConfig == null || logoutConfig.showLogout();
        if (showLogout)
        {
            f = TextRowFragment.newSimpleInstance(MenuItem2.MENU_LOGOUT.ordinal(),
                                                  getResources().getString(R.string.logout),
                                                  false);
            showInScrollable(f);

            f = new DividerFactory();
            showInScrollable(f);
        }

        // When the data collector is enabled, the whole Preferences section is skipped, including
        // both switch rows, so this call assigns neither monitorDriveSwitch nor manualDriveSwitch.
        if (!Config.isDataCollectorEnabled(appContext))
        {
            f = SectionHeaderFragment.newInstance(getResources().getString(R.string.preferences), false);
            showInScrollable(f);

            f = TextRowFragment.newSimpleInstance(MenuItem2.MENU_PROFILE.ordinal(),
                                                  getResources().getString(R.string.Profile),
                                                  true);
            showInScrollable(f);

            f = new DividerFactory();
            showInScrollable(f);

            // The teams.enable metadata defaults to true, and the fleets row also needs either the
            // join-fleet option or at least one organization.
            if (AppMetaData.getBooleanMetaData(appContext, "teams.enable", true))
            {
                if (userData.isJoinFleetShown() || getScheduleService().hasOrganizations())
                {
                    f = TextRowFragment.newSimpleInstance(MenuItem2.MENU_FLEETS.ordinal(),
                                                          getResources().getString(R.string.fleets),
                                                          true);
                    showInScrollable(f);

                    f = new DividerFactory();
                    showInScrollable(f);
                }
            }

            boolean hasSchedules = false;

            OrganizationService oss = scheduleStore;
            // The schedules collection is read under its own lock, and only its emptiness is kept.
            // onFlagChanged repeats the same check.
            synchronized (oss.schedules)
            {
                hasSchedules = !oss.schedules.isEmpty();
            }

            if (hasSchedules)
            {
                if (userData.isSchedulesShown())
                {
                    f = TextRowFragment.newSimpleInstance(MenuItem2.MENU_SCHEDULES.ordinal(),
                                                          getResources().getString(R.string.Schedules),
                                                          true);
                    showInScrollable(f);

                    f = new DividerFactory();
                    showInScrollable(f);
                }
            }

            if (!am.isCustomer())
            {
                f = TextRowFragment.newSimpleInstance(MenuItem2.MENU_VEHICLE_CLASS.ordinal(),
                                                      getResources().getString(R.string.Vehicle_class),
                                                      true);
                showInScrollable(f);

                f = new DividerFactory();
                showInScrollable(f);
            }

            BWClientConfig tripConfig = userData.getClientConfig();
            // Unlike Logout, a missing client config hides the trip recording switch here.
            boolean showTripRecording = tripConfig != null && tripConfig.showTripRecordingSettings();
            if (showTripRecording && !am.isCustomer())
            {
                // The switch starts on when the current mode counts as monitored. Its label comes
                // from monitorStatusText, so it can show an expiration time.
                f = monitorDriveSwitch = ToggleRowFragment.newInstance(MenuItem2.MENU_MONITOR_DRIVE.ordinal(),
                                                               monitorStatusText(),
                                                               DriveMonitor.isMonitored(DriveMonitor.currentMode(appContext)));
                showInScrollable(f);

                f = new DividerFactory();
                showInScrollable(f);
            }

            if (AppMetaData.getBooleanMetaData(appContext, "manual.mode.switch.enable", false))
            {
                if (!am.isCustomer())
                {
                    // The switch starts on when the current mode counts as manual.
                    f = manualDriveSwitch = ToggleRowFragment.newInstance(MenuItem2.MENU_MANUAL_DRIVE.ordinal(),
                                                                  getResources().getString(R.string.manual_drive_detection),
                                                                  DriveMonitor.isManualMode(DriveMonitor.currentMode(appContext)));
                    showInScrollable(f);

                    f = new DividerFactory();
                    showInScrollable(f);
                }
            }
        }

        f = SectionHeaderFragment.newInstance(getResources().getString(R.string.other), false);
        showInScrollable(f);

        boolean showCtcRateShare = false;

        // a missing client config shows the entry
        BWClientConfig contactConfig = userData.getClientConfig();
        // The nested checks show Feedback if the config allows contact, app rating or sharing. For
        // example, showContact false with showRateApp true still shows it, and only all three
        // false hides it.
        if (contactConfig == null || contactConfig.showContact())
        {
            showCtcRateShare = true;
        }
        else
        {
            BWClientConfig rateConfig = userData.getClientConfig();
            if (rateConfig == null || rateConfig.showRateApp())
            {
                showCtcRateShare = true;
            }
            else
            {
                BWClientConfig shareConfig = userData.getClientConfig();
                if (shareConfig == null || shareConfig.showShareApp())
                {
                    showCtcRateShare = true;
                }
            }
        }

        if (showCtcRateShare)
        {
            f = TextRowFragment.newSimpleInstance(MenuItem2.MENU_FEEDBACK.ordinal(),
                                                  getResources().getString(R.string.feedback),
                                                  true);
            showInScrollable(f);

            f = new DividerFactory();
            showInScrollable(f);
        }

        f = TextRowFragment.newSimpleInstance(MenuItem2.MENU_LEGAL.ordinal(),
                                              getResources().getString(R.string.legal),
                                              true);
        showInScrollable(f);

        f = new DividerFactory();
        showInScrollable(f);

        BWClientConfig vinConfig = userData.getClientConfig();
        // The add-vehicle row needs a non-null config with VIN scanning enabled, and its customer
        // check reads userData.session instead of am.
        if (vinConfig != null && vinConfig.showVinScan() && !userData.session.isCustomer())
        {
            f = TextRowFragment.newSimpleInstance(MenuItem2.MENU_ADD_VEHICLE.ordinal(),
                                                  getResources().getString(R.string.Add_vehicle),
                                                  true);
            showInScrollable(f);

            f = new DividerFactory();
            showInScrollable(f);
        }

        boolean  vinliEnabled = AppMetaData.getBooleanMetaData(appContext, "vinli.enable", false);
        // Vinli diagnostics needs the vinli.enable metadata, which defaults to off, and an account
        // that should be monitored.
        if (vinliEnabled && am.shouldMonitor())
        {
            // With a token, the row gets a green bullet of 10-dip size and an empty secondary
            // text. Without one, it is a plain row.
            if (vinliState.vinliToken != null)
            {
                f = TextRowFragment.newInstance(MenuItem2.MENU_VINLI.ordinal(),
                                                getResources().getString(R.string.vinli_diagnostics),
                                                R.drawable.bullet_green,
                                                R.dimen.view_size_10_dip,
                                                R.dimen.view_size_10_dip,
                                                "",
                                                0,
                                                false,
                                                false);
            }
            else
            {
                f = TextRowFragment.newSimpleInstance(MenuItem2.MENU_VINLI.ordinal(),
                                                        getResources().getString(R.string.vinli_diagnostics),
                                                        true);
            }
            showInScrollable(f);

            f = new DividerFactory();
            showInScrollable(f);
        }

        // The debug section shows when debug is enabled in Config or has been unlocked on the
        // application (ten taps on the version in Legal).
        boolean showDebug = Config.isDebugEnabled(appContext) || getBWApplication().settingsUnlocked;
        if (showDebug)
        {
            f = SectionHeaderFragment.newInstance(getResources().getString(R.string.Debug), false);
            showInScrollable(f);

            f = TextRowFragment.newSimpleInstance(MenuItem2.MENU_DEBUG_INFO.ordinal(),
                    getResources().getString(R.string.Debug_info),
                    true);
            showInScrollable(f);

            f = new DividerFactory();
            showInScrollable(f);

            f = TextRowFragment.newSimpleInstance(MenuItem2.MENU_DEBUG_LOCATIONS.ordinal(),
                    getResources().getString(R.string.locations),
                    true);
            showInScrollable(f);

            f = new DividerFactory();
            showInScrollable(f);

            f = sendLogItem = TextRowFragment.newSimpleInstance(MenuItem2.MENU_DEBUG_SEND_LOG.ordinal(),
                                                                getResources().getString(R.string.Send_debug_note),
                                                                true);
            showInScrollable(f);

            f = new DividerFactory();
            showInScrollable(f);

            // The diagnostics directory lives under the app's files directory, and its path is
            // stored so that the send-diag tap zips the same directory.
            diagFile = new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/diag");
            if (diagFile.exists() && (diagFile.isDirectory()))
            {
                // The row appears only when the directory has entries, and the count is appended
                // in parentheses, such as " (3)" for three entries.
                int count = diagFile.listFiles().length;
                if (count > 0)
                {
                    f = TextRowFragment.newSimpleInstance(MenuItem2.MENU_DEBUG_SEND_DIAG.ordinal(),
                                                          getResources().getString(R.string.send_diag) + " (" + count + ")",
                                                          true);
                    showInScrollable(f);

                    f = new DividerFactory();
                    showInScrollable(f);
                }
            }

        }

        // An empty header ends the list after the last section.
        f = SectionHeaderFragment.newInstance("", false);
        showInScrollable(f);
    }

    @Override
    public final void onPause()
    {
        // The receiver is unregistered here because onResumeFragments registers it on every
        // resume, which keeps the two calls paired.
        BroadcastHelper.getInstance(this).unregisterReceiver(monitorReceiver);
        super.onPause();
    }

    @Override
    public final void onResumeFragments()
    {
        super.onResumeFragments();

        // The account row's main text is refreshed with the current username by finding the text
        // view inside the row's own view.
        if (accountItem != null)
        {
            String sz = AccountManager.getInstance(this).getUsername();
            TextView tv = (TextView) accountItem.getView().findViewById(R.id.text_row_text_main);
            tv.setText(sz);
        }

        if (monitorDriveSwitch != null)
        {
            // Both switches are reset from the current mode rather than kept, so a mode change
            // made while the screen was in the background shows on return.
            monitorDriveSwitch.setToggled(DriveMonitor.isMonitored(DriveMonitor.currentMode(this)));

            monitorDriveSwitch.setMainText(monitorStatusText());
        }

        if (manualDriveSwitch != null)
        {
            manualDriveSwitch.setToggled(DriveMonitor.isManualMode(DriveMonitor.currentMode(this)));
        }

        // Lifecycle broadcasts on this action reach monitorReceiver only between here and onPause.
        BroadcastHelper.getInstance(this).registerReceiver(monitorReceiver, new IntentFilter("com.tourmalinelabs.engine.LIFECYLCE"));

        // rebuild the bottom tabs once the organizations are refreshed
        getScheduleService().refreshOrganizations(new OrganizationService.ResultCallback() {
            @Override
            public void onSuccess() {
                runIfActive(new Runnable() {
                    @Override
                    public void run() {
                        clearBottomLayout();

                        Fragment f = new DividerFactory();
                        showInBottom(f);

                        f = new TabButtonsFragment();
                        showInBottom(f);
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                // do nothing
            }
        });
    }

    public static void applyMonitorMode(final SettingsActivity me, DriveMonitor.MonitorMode mode)
    {
        // on is true only when the permission check returns a nonzero result and the target mode
        // counts as monitored. For example, a muted mode always gives false.
        boolean on = DrawableLoader.checkSelfPermission(me, PermissionUtils.locationPermission) != 0 && DriveMonitor.isMonitored(mode);

        // The progress dialog, on and mode all go to the SettingsCompletionListener passed to
        // BWApplication.setMonitorMode, so the dialog's owner is that listener rather than this
        // method.
        androidx.appcompat.app.AlertDialog progress = Dialogs.showProgressDialog(me, R.string.please_wait);

        ((BWApplication)me.getApplication()).setMonitorMode(mode, true, false, new SettingsCompletionListener(me, progress, on, mode));
    }

    @Override
    public final void onFlagChanged(final int position, final boolean checked)
    {
        // When off-duty tracking is allowed, the schedule check is skipped and the toggle goes
        // straight to its runnable.
        if (getNotificationService().isOffDutyTrackingAllowed())
        {
            // do nothing here
        }
        else
        {
            boolean hasSchedules = false;

            OrganizationService oss = getScheduleService();
            // If any schedules exist, the change is refused: a message is shown and the tapped
            // switch is set back to !checked. For example, switching monitoring off turns it back
            // on.
            synchronized (oss.schedules)
            {
                hasSchedules = !oss.schedules.isEmpty();
            }

            if (hasSchedules)
            {
                Dialogs.showMessageDialog(this, "", getResources().getString(R.string.drive_monitoring_duty_is_schedule_driven), null);

                if (position == MenuItem2.MENU_MONITOR_DRIVE.ordinal())
                {
                    if (monitorDriveSwitch != null)
                    {
                        monitorDriveSwitch.setToggled(!checked);
                    }
                }
                else if (position == MenuItem2.MENU_MANUAL_DRIVE.ordinal())
                {
                    if (manualDriveSwitch != null)
                    {
                        manualDriveSwitch.setToggled(!checked);
                    }
                }
                return;
            }
        }

        // checked is the switch's new value, and each runnable captures it as enabled. Positions
        // other than the two switch rows do nothing here.
        if (position == MenuItem2.MENU_MONITOR_DRIVE.ordinal())
        {
            runIfActive(new MonitorToggleRunnable(this, checked));
        }
        else if (position == MenuItem2.MENU_MANUAL_DRIVE.ordinal())
        {
            runIfActive(new ManualToggleRunnable(this, checked));
        }
    }


    @Override
    public final void onSelected(int position)
    {
        Intent intent;

        // position is used as a MenuItem2 ordinal, and a value outside the enum's range throws.
        switch (MenuItem2.values()[position])
        {
        case MENU_ACCOUNT:
            intent = new Intent(this, UserAccountActivity.class);
            openScreen(intent);
            break;

        case MENU_EXTRA_INFO:
            intent = new Intent(this, IdentityExtraFieldsActivity.class);
            openScreen(intent);
            break;

        case MENU_PROFILE:
            intent = new Intent(this, ProfileActivity.class);
            openScreen(intent);
            break;

        case MENU_FLEETS:
            intent = new Intent(this, FleetsActivity.class);
            openScreen(intent);
            break;

        case MENU_VEHICLE_CLASS:
            intent = new Intent(this, VehicleClassActivity.class);
            openScreen(intent);
            break;

        case MENU_SCHEDULES:
            intent = new Intent(this, SchedulesActivity.class);
            openScreen(intent);
            break;

        // The two switch rows act only through onFlagChanged, so a plain tap on them does nothing.
        case MENU_MONITOR_DRIVE:
            break;

        case MENU_MANUAL_DRIVE:
            break;

        case MENU_FEEDBACK:
            intent = new Intent(this, FeedbackActivity.class);
            openScreen(intent);
            break;

        case MENU_LEGAL:
            intent = new Intent(this, LegalActivity.class);
            openScreen(intent);
            break;

        case MENU_ADD_VEHICLE:
            intent = new Intent(this, AddVehicleActivity.class);
            openScreen(intent);
            break;

        case MENU_VINLI:
            // The Vinli screen opens only while no token is held.
            if (vinliState.vinliToken == null)
            {
                intent = new Intent(this, VinliActivity.class);
                openScreen(intent);
            }
            else
            {
                Dialogs.showMessageDialog(this, getResources().getString(R.string.vinli_diagnostics), getResources().getString(R.string.vinli_already_connected), null);
            }
            break;

        case MENU_LOGOUT:
            // Only the yes button has a listener, the reset listener. No just closes the dialog.
            Dialogs.showYesNoDialog(this,
                                    getResources().getString(R.string.logout),
                                    getResources().getString(R.string.do_you_want_to_logout),
                                    new SettingsResetClickListener(this),
                                    null);
            break;

        case MENU_DEBUG_INFO:
            intent = new Intent(this, DebugInfoActivity.class);
            openScreen(intent);
            break;

        case MENU_DEBUG_LOCATIONS:
            intent = new Intent(this, LomaActivity.class);
            openScreen(intent);
            break;

        case MENU_DEBUG_SEND_LOG:
        {
            // The popup needs the row's view as its anchor, so the tap is ignored when the debug
            // row was never built or its view does not exist yet.
            Fragment f = sendLogItem;
            if (f == null)
            {
                break;
            }
            View vv = f.getView();
            if (vv == null)
            {
                break;
            }

            PopupMenu popup = new PopupMenu(this, vv);
            popup.setOnMenuItemClickListener(new DebugMenuListener(this));

            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.menu_send_debug_note, popup.getMenu());
            popup.show();
            break;
        }

        case MENU_DEBUG_SEND_DIAG:
        {
            Context appContext = getApplicationContext();

            // The zip goes into a diagnostics folder under the cache directory. If the folder is
            // missing and cannot be created, an error toast is shown and nothing is zipped.
            File destinationDirectory = new File(appContext.getCacheDir(), "diagnostics/");
            if (!destinationDirectory.exists() && !destinationDirectory.mkdirs())
            {
                Toast toast = Toast.makeText(appContext, getString(R.string.error), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, -100);
                toast.show();
            }
            else
            {
                File diagZipFile = new File(destinationDirectory, "diag.zip");
                // Any zip left from an earlier send is deleted before the new archive is written
                // to the same name.
                if (diagZipFile.exists())
                {
                    diagZipFile.delete();
                }

                // The loading dialog is shown before the work is queued. LogShareTask then runs on
                // Executors with the diag directory as its source, the zip path as its target, the
                // main looper and the SettingsFileCallback.
                showLoadingDialog();

                String sourceDir = diagFile.getAbsolutePath();
                String destinationFile = diagZipFile.getAbsolutePath();

                Looper looper = Looper.getMainLooper();

                SettingsFileCallback callback = new SettingsFileCallback(this, appContext, diagZipFile);

                Executors.execute(new LogShareTask(sourceDir, destinationFile, looper, callback));
            }
            break;
        }

        }
    }

    /**
     * These overrides only delegate to the superclass. Declaring them final stops subclasses from
     * replacing these lifecycle steps.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onStart()
    {
        super.onStart();
    }

    @Override
    public final void onStop()
    {
        super.onStop();
    }

}
