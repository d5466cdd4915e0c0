/*
 * Turns a requested navigation section into an activity to open. NavigationState reads the enabled
 * features from the account and organization services and the config, a first switch maps the
 * request to a section that is available, and a second switch picks the activity for it. The new
 * activity replaces the calling one without animation. openUrl and openUri hand a link to whatever
 * app can view it.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.talvolia.activities.CollectorActivity;
import com.talvolia.activities.JobLogsActivity;
import com.talvolia.activities.JobsActivity;
import com.talvolia.activities.ScoreActivity;
import com.talvolia.activities.SettingsActivity;
import com.talvolia.activities.StatusActivity;
import com.talvolia.activities.TripsActivity;
import com.talvolia.messaging.ui.activity.AnnouncementsListActivity;
import com.talvolia.messaging.ui.activity.ConversationsListActivity;

import app.core.Config;
import app.core.Section;
import app.service.AccountManager;
import app.service.OrganizationService;
import app.service.ServiceFactory;
import app.util.StringUtils;

/**
 * Opens the sections of the main navigation. A section that is not enabled falls back to the
 * next enabled one, ending at the settings.
 */
public final class Navigator {

    public static void navigateTo(Activity activity, Section activitySection, boolean loadAfter) {

        if (activity == null)
            return;

        if (activitySection == Section.UNDEFINED)
            return;

        // Flags are read fresh on each navigation, so a change in account settings takes effect on
        // the next call.
        NavigationState navState = new NavigationState(activity);

        Section actualSection;

        switch (activitySection) {
            case MESSAGES:
                // A MESSAGES request opens messages if chat or announcements are shown; otherwise
                // it follows the default order.
                actualSection = navState.showMessages ? Section.MESSAGES : navState.defaultDestination();
                break;
            case JOBLOGS:
                // A JOBLOGS request always goes through defaultDestination, which returns JOBLOGS
                // itself only when job logs are enabled.
                actualSection = navState.defaultDestination();
                break;
            case SCORE:
                // Example: SCORE with score, jobs and trips off but status on resolves to STATUS
                // through fallbackDestination.
                actualSection = navState.hasScore ? Section.SCORE : navState.hasJobs ? Section.JOBS : navState.fallbackDestination();
                break;
            case JOBS:
                actualSection = navState.hasJobs ? Section.JOBS : navState.fallbackDestination();
                break;
            case TRIPS:
                actualSection = navState.fallbackDestination();
                break;
            case STATUS:
                // STATUS and COLLECTOR skip trips and go straight to the collector, then settings.
                actualSection = navState.hasStatus ? Section.STATUS : navState.hasCollector ? Section.COLLECTOR : Section.SETTINGS;
                break;
            case COLLECTOR:
                actualSection = navState.hasCollector ? Section.COLLECTOR : Section.SETTINGS;
                break;
            case SETTINGS:
                actualSection = Section.SETTINGS;
                break;
            case UNDEFINED:
            default:
                return;
        }

        Intent target;
        switch (actualSection) {
            case MESSAGES:
                // With chat on, the conversation list opens; with only announcements on, the
                // announcement list opens with SHOW_TABS set.
                if (navState.messagesEnabled) {
                    target = new Intent(activity, ConversationsListActivity.class);
                }
                else {
                    target = new Intent(activity, AnnouncementsListActivity.class);
                    target.putExtra("SHOW_TABS", true);
                }
                break;
            case JOBLOGS:
                target = new Intent(activity, JobLogsActivity.class);
                break;
            case SCORE:
                target = new Intent(activity, ScoreActivity.class);
                break;
            case JOBS:
                target = new Intent(activity, JobsActivity.class);
                break;
            case TRIPS:
                target = new Intent(activity, TripsActivity.class);
                break;
            case STATUS:
                target = new Intent(activity, StatusActivity.class);
                break;
            case COLLECTOR:
                target = new Intent(activity, CollectorActivity.class);
                break;
            case SETTINGS:
                target = new Intent(activity, SettingsActivity.class);
                break;
            case UNDEFINED:
            default:
                return;
        }

        if (loadAfter) {
            // NEW_TASK with CLEAR_TASK starts the target in a fresh task and drops the whole back
            // stack; otherwise CLEAR_TOP removes only the activities above an existing instance of
            // the target.
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        else {
            target.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        activity.startActivity(target);
        // Suppresses the transition animation and closes the caller, so sections swap in place
        // rather than stacking.
        activity.overridePendingTransition(0, 0);
        activity.finish();
    }

    public static void openUri(@Nullable Context context, @Nullable Uri uri) {
        if (uri == null) {
            return;
        }

        if (context == null) {
            return;
        }

        // Any exception from startActivity, such as no app able to view the URI, is caught and
        // dropped, so the call then does nothing.
        try {
            Intent target = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(target);
        }
        catch (Exception e) {
            e.getMessage();
        }
    }

    public static void openUrl(@Nullable Context context, @Nullable String url) {
        if (StringUtils.isEmpty(url))
            return;

        Uri target = Uri.parse(url);
        openUri(context, target);
    }

    public static final class NavigationState
    {
        public boolean messagesEnabled;
        public boolean showMessages;
        public boolean hasJobLogs;
        public boolean hasScore;
        public boolean hasJobs;
        public boolean hasTrips;
        public boolean hasStatus;
        public boolean hasCollector;

        public NavigationState(Context context) {
            AccountManager accounts = (AccountManager) ServiceFactory.getInstance(context).getService(23);
            OrganizationService orgService = (OrganizationService) ServiceFactory.getInstance(context).getService(2);
            messagesEnabled = accounts.isChatShown(context);
            boolean announcementsEnabled = accounts.isAnnouncementsShown(context);
            // Messages count as shown if either chat or announcements are enabled.
            showMessages = messagesEnabled || announcementsEnabled;
            // Job logs and jobs need organizations, as reported by hasOrganizations, as well as
            // the account flag.
            hasJobLogs = accounts.isFeedShown(context) && orgService.hasOrganizations();
            hasScore = accounts.isScoresShown(context);
            hasJobs = accounts.isJobsShown(context) && orgService.hasOrganizations();
            hasTrips = accounts.isTripsShown(context);
            hasStatus = accounts.isStatusShown(context);
            hasCollector = Config.isDataCollectorEnabled(context);
        }

        public final Section fallbackDestination() {
            // Order is trips, status, collector, then settings, which has no condition, so every
            // chain ends at an activity.
            return hasTrips ? Section.TRIPS : hasStatus ? Section.STATUS : hasCollector ? Section.COLLECTOR : Section.SETTINGS;
        }

        public final Section defaultDestination() {
            // Order is job logs, score, jobs, then the fallback chain.
            return hasJobLogs ? Section.JOBLOGS : hasScore ? Section.SCORE : hasJobs ? Section.JOBS : fallbackDestination();
        }
    }
}
