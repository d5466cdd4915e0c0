package com.talvolia.activities;

import static org.junit.Assert.assertEquals;

import com.aware360.iDriveAware.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.FromLauncher;

/**
 * The feed (area G), the landing tab of a driver of the seed's first fleet: what happened to the
 * fleet's jobs, newest first, each opening its job.
 */
@RunWith(RobolectricTestRunner.class)
public class JobLogsTest extends FromLauncher {
    @Test
    public void theFeedTellsWhatHappenedToAJobAndOpensIt() {
        JobScreens.signIn(app, device);
        JobScreens.text(device, app.getString(R.string.job_log_empty));
        int id = JobScreens.dispatch(app, device, 101);
        JobScreens.jobsTab(device);
        device.tap(R.id.layout_feed);
        device.waitFor(JobLogsActivity.class);

        // The driver is named by the names of their account (start.Accounts).
        String entry = app.getString(R.string.job_log_create, "Lin Ortega", "Delivery");
        JobScreens.tapText(device, entry);
        JobDetailActivity detail = device.waitFor(JobDetailActivity.class);
        assertEquals(id, detail.m_JobId);
        JobScreens.text(device, "Job #" + id);
    }
}
