package com.talvolia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.aware360.iDriveAware.R;
import com.talvolia.messaging.ui.activity.ConversationsListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import start.Accounts;
import start.FromLauncher;

/**
 * The tab bar (TabButtonsFragment) at the bottom of each section's screen, from the landing tab on,
 * for a driver of the seed's fleet: its client config shows chat, the feed, jobs, trips and status;
 * the score tab is left out beside the feed, and the collector only shows in a collector build.
 */
@RunWith(RobolectricTestRunner.class)
public class TabsTest extends FromLauncher {
    @Test
    public void theTabBarOpensEachEnabledSectionWithItsTabSelected() {
        Accounts.signedIn(app, "driver-" + UUID.randomUUID() + "@example.com", "secret1");
        device.grantMonitoringPermissions();
        device.start();
        device.waitFor(JobLogsActivity.class);
        assertTrue(device.find(R.id.layout_feed).isSelected());
        assertFalse(device.top().findViewById(R.id.layout_score).isShown());
        assertFalse(device.top().findViewById(R.id.layout_collector).isShown());

        Object[][] tabs = {
                {R.id.layout_messages, ConversationsListActivity.class},
                {R.id.layout_jobs, JobsActivity.class},
                {R.id.layout_trips, TripsActivity.class},
                {R.id.layout_status, StatusActivity.class},
                {R.id.layout_settings, SettingsActivity.class},
                {R.id.layout_feed, JobLogsActivity.class},
        };
        for (Object[] tab : tabs) {
            Activity before = device.top();
            device.tap((Integer) tab[0]);
            @SuppressWarnings("unchecked")
            Activity shown = device.waitFor((Class<? extends Activity>) tab[1]);
            // The tab replaces the section's screen: the one it was tapped on is gone.
            assertTrue(before.isFinishing());
            assertEquals(shown, device.top());
            assertTrue(device.describe(), device.find((Integer) tab[0]).isSelected());
        }
    }
}
