/*
 * Checks which app sections AccountManager reports as visible, based on the client-config JSON
 * kept in settings under keyClientConfigs_v2 and on the session's customer flag. One test fetches
 * the config from a running engine through Services. The others write the JSON straight into
 * MivarenPrefs and then ask the isXShown methods. setUp resets Services before it builds the
 * account manager on the auth and database services, and tearDown stops the engine.
 */
package app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.settings.store.MivarenPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/** Which sections AccountManager shows, from the client config the engine gives. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
    /**
     * Taken from Services when the test instance is built, which happens before setUp runs its
     * reset.
     */
    private final Context context = Services.context();
    private AccountManager accountManager;

    @Before
    public void setUp() {
        Services.reset();
        // The account manager is built on the auth service, which is built on the database
        // service.
        accountManager = Services.accountManager(Services.auth(Services.database()));
    }

    @After
    public void tearDown() {
        Services.stopEngine();
    }

    /**
     * Writes the JSON through putString3 on the concrete MivarenPrefs, so the checks that follow
     * see this config without any fetch.
     */
    private void storeConfig(String json) {
        ((MivarenPrefs) accountManager.settings).putString3("keyClientConfigs_v2", json);
    }

    @Test
    public void fetchedClientConfigDecidesTheSections() {
        // The config comes from the engine, so it must be running before the request.
        Services.startEngine("driver@example.com");
        AtomicInteger done = new AtomicInteger();
        accountManager.requestClientConfigs(new AccountManager.AccountListener() {
            @Override
            public void onSuccess() {
                done.set(1);
            }

            @Override
            public void onFailure(String error) {
                done.set(-1);
            }
        });
        // Waits for the listener to set 1; a failure sets -1, which never equals the awaited 1.
        Services.await(done::get, 1);

        // The fleet of the enrolled group shows chat, the feed, status and schedules; the feed
        // takes the place of the scores.
        assertTrue(accountManager.isChatShown(context));
        assertTrue(accountManager.isFeedShown(context));
        assertTrue(accountManager.isStatusShown(context));
        assertTrue(accountManager.isSchedulesShown());
        assertFalse(accountManager.isScoresShown(context));
        assertTrue(accountManager.canAddConversation(context));
    }

    @Test
    public void withoutConfigTheDefaultsShow() {
        // No JSON is stored, so every answer here is a built-in default: most sections are on,
        // while chat, schedules and status are off.
        assertTrue(accountManager.isAnnouncementsShown(context));
        assertTrue(accountManager.isFeedShown(context));
        assertTrue(accountManager.isJobsShown(context));
        assertTrue(accountManager.isTripsShown(context));
        assertTrue(accountManager.isScoresShown(context));
        assertTrue(accountManager.isJoinFleetShown());
        assertTrue(accountManager.isOffDutyTrackingAllowed());
        assertFalse(accountManager.isChatShown(context));
        assertFalse(accountManager.isSchedulesShown());
        assertFalse(accountManager.isStatusShown(context));
    }

    @Test
    public void aCustomerSeesNeitherTripsScoresChatNorSchedules() {
        storeConfig("{\"clientConfigs\":[{\"id\":\"showTrips\"},{\"id\":\"showScores\"},{\"id\":\"showChat\"},"
                + "{\"id\":\"showSchedules\"},{\"id\":\"showJobs\"}],\"orgs\":[]}");
        assertTrue(accountManager.isTripsShown(context));
        assertTrue(accountManager.isScoresShown(context));

        // The config stays the same and only the customer flag flips, so trips and scores go from
        // shown to hidden because of the flag alone, while jobs stay.
        accountManager.session.isCustomer = true;

        assertFalse(accountManager.isTripsShown(context));
        assertFalse(accountManager.isScoresShown(context));
        assertFalse(accountManager.isChatShown(context));
        assertFalse(accountManager.isSchedulesShown());
        assertTrue(accountManager.isJobsShown(context));
        // Listed features only: the feed and off-duty tracking are not in this config.
        assertFalse(accountManager.isFeedShown(context));
        assertFalse(accountManager.isOffDutyTrackingAllowed());
    }

    @Test
    public void anOrganizationsOwnListDecidesItsSchedule() {
        storeConfig("{\"clientConfigs\":[{\"id\":\"showSchedule\"}],"
                + "\"orgs\":[{\"orgId\":7,\"clientConfigs\":[{\"id\":\"showJobs\"}]}]}");
        // Org 7 has its own list without showSchedule, so its schedule is hidden even though the
        // top-level list has it; org 8 has no list and follows the top level.
        assertFalse(accountManager.isScheduleShown(7));
        assertTrue(accountManager.isScheduleShown(8));
        // Contacts are not listed, so no conversation can be started even with chat shown.
        storeConfig("{\"clientConfigs\":[{\"id\":\"showChat\"}],\"orgs\":[]}");
        assertTrue(accountManager.isChatShown(context));
        assertFalse(accountManager.canAddConversation(context));
        assertEquals(null, accountManager.getIdentityConfig());
    }
}
