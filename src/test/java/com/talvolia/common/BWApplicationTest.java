package com.talvolia.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talvolia.activities.JobLogsActivity;
import com.talvolia.activities.ScoreActivity;
import com.talvolia.activities.SettingsActivity;
import com.talvolia.activities.StatusActivity;
import com.talvolia.activities.TripsActivity;
import com.talvolia.datamodel.BWOrganization;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.service.OrganizationService;
import app.service.ServiceFactory;
import app.settings.store.MivarenPrefs;

@RunWith(RobolectricTestRunner.class)
public class BWApplicationTest {

    /**
     * The tabs open on the first shown of: the feed (with an organization), the score (not
     * beside the feed), the jobs (with an organization), the trips, the status, the collector,
     * and the settings, which always show.
     */
    @Test
    public void theTabsOpenOnTheLandingTabThatTheClientConfigGives() {
        assertEquals(ScoreActivity.class.getName(), landingTab(false, "showScores", "showTrips"));
        assertEquals(JobLogsActivity.class.getName(), landingTab(true, "showFeed", "showScores", "showTrips"));
        // Without an organization there is no feed, and the score doesn't show beside the feed.
        assertEquals(TripsActivity.class.getName(), landingTab(false, "showFeed", "showScores", "showTrips"));
        assertEquals(StatusActivity.class.getName(), landingTab(false, "showStatus"));
        assertEquals(SettingsActivity.class.getName(), landingTab(false));
    }

    /** The screen that the tabs open on for these client config switches. */
    private static String landingTab(boolean organization, String... switches) {
        BWApplication app = (BWApplication) RuntimeEnvironment.getApplication();
        StringBuilder config = new StringBuilder("{\"clientConfigs\": [");
        for (int i = 0; i < switches.length; i++) {
            config.append(i > 0 ? ", " : "").append("{\"id\": \"").append(switches[i]).append("\"}");
        }
        ((MivarenPrefs) MivarenPrefs.getInstance(app)).putString3("keyClientConfigs_v2", config.append("], \"orgs\": []}").toString());
        OrganizationService organizations = (OrganizationService) ServiceFactory.getInstance(app).getService(2);
        organizations.organizations.clear();
        if (organization) {
            organizations.organizations.add(new BWOrganization(1, "Northwind Haulage", "Dana Reyes", "", ""));
        }

        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        app.presentTabsActivity(launcher, 0);
        Intent tabs = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                tabs.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        return tabs.getComponent().getClassName();
    }
}
