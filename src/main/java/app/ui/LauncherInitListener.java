/*
 * Decides which screen the launcher shows once its startup data has been fetched. On success it
 * checks, in order, whether a vehicle type still has to be chosen, whether identity extra fields
 * are missing, whether the launch intent is an announcement link or notification, and whether it
 * is a conversation notification. If none of these applies, it moves on to the location permission
 * step. Each step is posted to the UI thread only while the activity is alive, so a closed
 * launcher gets no navigation. On error it logs and posts an error runnable.
 */
package app.ui;

import android.content.Context;
import android.net.Uri;

import com.talvolia.activities.LauncherActivity;
import com.talvolia.datamodel.BWVehicleType;
import com.talvolia.datamodel.PageIdentityExtraField;
import com.talvolia.datamodel.PageResult;
import com.mivaren.context.Diag;

import java.util.ArrayList;

import androidx.appcompat.widget.d1_2;
import androidx.emoji2.text.ActivityUiStepRunnable;
import app.core.AppMetaData;
import app.scan.ScreenLaunchRunnable;
import app.service.AccountManager;
import app.service.LaunchDataFetcher;
import app.service.VehicleMakesLoader;
import app.settings.store.MivarenPrefs;

public final class LauncherInitListener
        implements LaunchDataFetcher.LaunchResultListener {
    public final LauncherActivity activity;

    public LauncherInitListener(final LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        Diag.d("LauncherActivity", "checkInitData OK");
        final LauncherActivity activity = this.activity;
        final Context context = activity.getApplicationContext();
        final ArrayList<String> entries = VehicleMakesLoader.loadVehicleMakes(context);
        final boolean isVehicleTypeEnabled = AppMetaData.getBooleanMetaData(context, "vehicle.type.enable", false);

        //read the vehicle type
        final MivarenPrefs pref = (MivarenPrefs) MivarenPrefs.getInstance(context);
        final BWVehicleType vType = pref.getObject("keyVehicleType", BWVehicleType.class);

        // The vehicle type step needs the metadata flag on, no type stored under keyVehicleType
        // and at least one loaded make; if any of these is missing, the flow falls through to the
        // identity checks.
        if (isVehicleTypeEnabled && vType == null && entries.size() > 0) {
            Diag.d("LauncherActivity", "presentVehicleTypeActivity " + (activity.isActivityAlive ? "(LauncherActivity is alive)" : "(LauncherActivity is not alive)"));
            if (activity.isActivityAlive) {
                activity.runOnUiThread(new ActivityUiStepRunnable(activity, 3));
            }
        } else {
            final AccountManager accountManager = (AccountManager) activity.getServiceHub().getService(23);
            final PageResult identityList = accountManager.getIdentityConfig();
            final PageIdentityExtraField identityXtraFields = ((MivarenPrefs) accountManager.prefs).getObject("keyIdentityExtraFields", PageIdentityExtraField.class);
            // Identity extra fields are requested only when the identity config has results and
            // none have been stored yet; a null or empty config skips this step.
            if (identityList != null && !identityList.getResults().isEmpty() && identityXtraFields == null) {
                Diag.d("LauncherActivity", "presentIdentityExtraFieldsActivity " + (activity.isActivityAlive ? "(LauncherActivity is alive)" : "(LauncherActivity is not alive)"));
                if (activity.isActivityAlive) {
                    activity.runOnUiThread(new ScreenLaunchRunnable(activity, 1));
                }
            } else {
                final Uri data = activity.getIntent().getData();
                if (data != null) {
                    final String host = data.getHost();
                    final String scheme = data.getScheme();
                    // A deep link counts only when scheme, host and path all match, and it returns
                    // early so no notification or permission step runs after it.
                    if (scheme != null && scheme.equals("talvolia") && host != null && host.equals("tlapp")) {
                        final String path = data.getPath();
                        if (path != null && path.equals("/announcement")) {
                            if (activity.isActivityAlive) {
                                activity.runOnUiThread(new d1_2(activity, 3));
                            }
                            return;
                        }
                    }
                }
                // Announcement notifications need announcements or chat to be shown, and
                // conversation notifications need chat; an unsupported notification continues to
                // the location permission step.
                final boolean supportAnnouncements = accountManager.isAnnouncementsShown(activity.getApplicationContext());
                final boolean supportMessages = accountManager.isChatShown(activity.getApplicationContext());
                // The announcement extra is read as a boolean that defaults to false, so an intent
                // without it never takes this branch.
                if (activity.getIntent().getBooleanExtra("notif-announcement-id", false) && (supportAnnouncements || supportMessages)) {
                    if (activity.isActivityAlive) {
                        activity.runOnUiThread(new d1_2(activity, 3));
                    }
                } else {
                    final String conversationId = activity.getIntent().getStringExtra("notif-conversation-id");
                    // A conversation id is honoured only when messages are supported.
                    // Otherwise the location permission screen follows.
                    if (conversationId != null && supportMessages) {
                        if (activity.isActivityAlive) {
                            activity.runOnUiThread(new OpenMessagesRunnable(activity, conversationId));
                        }
                    } else if (activity.isActivityAlive) {
                        activity.runOnUiThread(new LocationPermissionRunnable(activity));
                    }
                }
            }
        }
    }

    @Override
    public void onError(final String error) {
        // Ends in LaunchErrorRunnable with argument 0, the same runnable and argument
        // LauncherStartListener uses when the engine fails to start.
        LogHelper.log("checkInitData KO:", error, "LauncherActivity");
        if (this.activity.isActivityAlive) {
            this.activity.runOnUiThread(new LaunchErrorRunnable(this.activity, error, 0));
        }
    }
}
