/*
 * Drives the jobs screens of the app under Robolectric as a signed-in driver would, then checks
 * both what the screens show and what the engine (FleetManager) keeps. Most tests follow one
 * order: sign in through JobScreens, dispatch jobs through the engine so that they exist before
 * the jobs tab first loads, open the tab or a job's screen, act with taps, and then poll with
 * device.waitFor until the screen text and the engine's record agree. Tests get app and device
 * from FromLauncher and share nothing else.
 */
package com.talvolia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.aware360.iDriveAware.R;
import com.mivaren.context.ActivityManager;
import com.mivaren.context.Comment;
import com.mivaren.context.FleetManager;
import com.mivaren.context.IdentityVehicle;
import com.mivaren.context.Job;
import com.mivaren.context.JobLog;
import com.mivaren.context.JobTaskText;
import com.talvolia.datamodel.BWJob;
import com.talvolia.journeys.ui.activity.AddJourneyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.UUID;

import start.Device;
import start.FromLauncher;

/**
 * The jobs of a driver of the seed's first fleet (area F), from the jobs tab as the driver goes
 * through them: the list, its paging and filter, a job made from a template, its progress and
 * address; and on a job's screen its details, deletion, completion on leaving, times, tasks,
 * vehicle, people, attachments, comments, linked jobs, journey and triggering event. The office
 * dispatches the jobs from the seed's templates (Delivery: a customer, an address, a required
 * task; Vehicle inspection: a vehicle to give; Harsh braking review: raised by a harsh brake).
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest extends FromLauncher {
    /**
     * Template id handed to JobScreens.dispatch. The tests that need a customer, an address or a
     * required task use it, since they look for "Client: Lee Carter", the Dock 4 address and the
     * "Load delivered *" task.
     */
    private static final int DELIVERY = 101;
    /**
     * The template used where a job needs no customer: the paging and filter tests, and the
     * vehicle tests, which expect its Details to offer an Edit row for the vehicle.
     */
    private static final int INSPECTION = 102;

    /** A driver with a job of this template, on its screen, opened from the jobs tab. */
    private int openDispatchedJob(int templateId) {
        // Dispatch comes after signIn because CreateJob takes the signed-in account's consumer id.
        // It comes before jobsTab so that the tab's first load already lists the job, which
        // openJob then finds by its "Job #id" text.
        JobScreens.signIn(app, device);
        int id = JobScreens.dispatch(app, device, templateId);
        JobScreens.jobsTab(device);
        JobScreens.openJob(device, id);
        return id;
    }

    /** The rows the job list shows, without its search header and loading footer. */
    private static int rows(ListView list) {
        // The adapter count includes the list's header and footer views, so both are subtracted to
        // leave job rows only: with one header and one footer around ten jobs the count is 12 and
        // rows gives 10.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void theListShowsTenJobsThenTheNextPageOnceScrolledToItsEnd() {
        JobScreens.signIn(app, device);
        // The first job dispatched is the oldest. The test expects the list to hold it back until
        // the second page.
        int oldest = JobScreens.dispatch(app, device, INSPECTION);
        // Eleven more make twelve jobs in all, so a first page of ten leaves two for the second
        // page.
        for (int i = 0; i < 11; i++) {
            JobScreens.dispatch(app, device, INSPECTION);
        }
        JobScreens.jobsTab(device);
        ListView list = device.find(R.id.list_view_jobs);
        device.waitFor("the first page", () -> rows(list) == 10);

        // Selecting the last adapter position, past the last job row, scrolls the list to its end,
        // which is what makes the list fetch its next page; the rows then grow from 10 to 10 + 2 =
        // 12.
        list.setSelection(list.getAdapter().getCount() - 1);
        device.waitFor("the second page", () -> rows(list) == 12);
        JobScreens.text(device, "Job #" + oldest);
    }

    @Test
    public void aTemplateFilterLeavesTheJobsOfThatTemplate() {
        JobScreens.signIn(app, device);
        int delivery = JobScreens.dispatch(app, device, DELIVERY);
        JobScreens.dispatch(app, device, INSPECTION);
        JobScreens.jobsTab(device);
        ListView list = device.find(R.id.list_view_jobs);
        // The test waits for both rows before filtering, so the drop from 2 to 1 can only come
        // from the filter.
        device.waitFor("both jobs", () -> rows(list) == 2);

        device.tap(R.id.button_filter);
        ListView choices = device.find(R.id.list_view_filter);
        // The driver scrolls down to the templates, the last group.
        choices.setSelection(choices.getCount() - 1);
        JobScreens.tapText(device, "Delivery");
        // Confirms the filter dialog; without this the chosen template does not apply.
        device.tapDialogButton(DialogInterface.BUTTON_POSITIVE);

        device.waitFor("the filtered list", () -> rows(list) == 1);
        // The first job row sits right after the header views, so the item at position
        // getHeaderViewsCount() is the one job left, and its id must be the Delivery job's.
        assertEquals(delivery, ((BWJob) list.getItemAtPosition(list.getHeaderViewsCount())).getId());
    }

    @Test
    public void aJobMadeFromATemplateOpensOnItsScreen() {
        JobScreens.openJobsTab(app, device);
        // On the jobs tab the header's right button offers the templates; tapping "Delivery" in
        // that list creates a job and opens it.
        device.tap(R.id.header_right_button_frame);
        JobScreens.tapText(device, "Delivery");

        JobDetailActivity detail = device.waitFor(JobDetailActivity.class);
        JobScreens.text(device, "Client: Lee Carter");
        // Reads the new job back from the engine by the detail screen's m_JobId, so the check
        // covers the stored job as well as the screen.
        assertEquals("Delivery", JobScreens.job(device, detail.m_JobId).Title());
    }

    @Test
    public void theProgressMenuMovesTheJobOn() {
        JobScreens.signIn(app, device);
        int id = JobScreens.dispatch(app, device, DELIVERY);
        JobScreens.jobsTab(device);
        // inRow climbs from the row's "Job #id" text to the row holding progress_text_view. The
        // touch goes through the window, so the row's own touch listeners see it, and it pops up
        // the progress menu.
        JobScreens.touch(device, JobScreens.inRow(device, "Job #" + id, R.id.progress_text_view));
        // Performs the menu item directly on the latest PopupMenu instead of tapping its drawn
        // item.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.item_progressing, 0);

        JobScreens.text(device, "In progress");
        // The engine's record can lag behind the screen's label, so the test polls the engine
        // until it reports progressing.
        device.waitFor("the engine's progress", () -> JobScreens.job(device, id).Progress() == Job.Progress.progressing);
    }

    @Test
    public void theAddressOfAJobOpensInMaps() {
        JobScreens.signIn(app, device);
        JobScreens.dispatch(app, device, DELIVERY);
        JobScreens.jobsTab(device);
        // Tapping the address in the job's row starts another app's activity, which the shadow
        // application records instead of launching.
        JobScreens.touch(device, JobScreens.text(device, "Dock 4: 2401 Utah Ave S Seattle 98134 US"));

        Intent maps = shadowOf(app).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", maps.getPackage());
        // A geo URI with the job's coordinates, and the address as its q parameter with each space
        // encoded as %20.
        assertEquals("geo:47.5806,-122.3363?q=2401%20Utah%20Ave%20S%20Seattle%2098134%20US", maps.getDataString());
    }

    @Test
    public void aJobOpensWithItsDetailsAndIsMarkedViewed() {
        int id = openDispatchedJob(DELIVERY);
        JobScreens.tapText(device, "Details");

        JobScreens.text(device, "Deliver the load and get a signature.");
        JobScreens.text(device, "Dana Reyes");
        JobScreens.Answer<ArrayList<JobLog>> logs = new JobScreens.Answer<>();
        // An empty first list and the job id in the second ask for this job's logs only, page 1
        // with up to 10 per page.
        FleetManager.GetJobLogs(new ArrayList<>(), new ArrayList<>(Collections.singletonList(id)), 1, 10, logs);
        // Merely opening the job must have written a view entry, and the test expects it first in
        // the answer.
        assertEquals(JobLog.Type._view_, logs.await(device).get(0).Type());
    }

    @Test
    public void aDeletedJobLeavesTheList() {
        int id = openDispatchedJob(DELIVERY);
        // On a job's screen the header's right button deletes the job; the dialog that follows
        // must be confirmed.
        device.tap(R.id.header_right_button_frame);
        device.tapDialogButton(DialogInterface.BUTTON_POSITIVE);

        device.waitFor(JobsActivity.class);
        // The no-jobs text shows because the deleted job was the driver's only one.
        JobScreens.text(device, app.getString(R.string.no_jobs));
        JobScreens.Answer<ArrayList<Job>> left = new JobScreens.Answer<>();
        // Asks the engine for the deleted id. Answer.OnFail would throw, so the test expects an
        // empty list rather than a refusal.
        FleetManager.GetJobs(new ArrayList<>(Collections.singletonList((long) id)), 1, 1, left);
        assertTrue(left.await(device).isEmpty());
    }

    @Test
    public void leavingAJobWhoseTasksAreDoneMarksItDone() {
        int id = openDispatchedJob(DELIVERY);
        // Switches on the required task's switch, found in the row whose text is "Load delivered
        // *".
        JobScreens.touch(device, JobScreens.inRow(device, "Load delivered *", R.id.switch_image_button));
        // Lets the device run the work queued by the toggle before the screen is left.
        device.runFor(300);
        // The header's left button leaves the job; with its tasks done, the confirmation dialog's
        // positive button marks the job done.
        device.tap(R.id.header_left_button_frame);
        device.tapDialogButton(DialogInterface.BUTTON_POSITIVE);

        device.waitFor(JobsActivity.class);
        device.waitFor("the job done", () -> JobScreens.job(device, id).Progress() == Job.Progress.done);
    }

    @Test
    public void aDueDatePickedOnTheJobIsSaved() {
        int id = openDispatchedJob(DELIVERY);
        JobScreens.tapText(device, "Details");
        JobScreens.tapText(device, app.getString(R.string.job_info_due_date));
        ((DatePickerDialog) Device.dialog()).updateDate(2027, Calendar.JANUARY, 15);
        device.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        ((TimePickerDialog) Device.dialog()).updateTime(9, 30);
        device.tapDialogButton(DialogInterface.BUTTON_POSITIVE);

        // The time shows as the device's locale writes it (a narrow space before AM).
        device.waitFor("the new due date", () -> device.describe().contains("Due date: 1/15/2027, 9:30"));
        Calendar due = Calendar.getInstance();
        // clear() zeroes every field, seconds and milliseconds included, so the expected instant
        // is exactly 9:30:00.000 on that day in the default time zone.
        due.clear();
        due.set(2027, Calendar.JANUARY, 15, 9, 30);
        // Dividing both by 60000 compares whole minutes, so a stored 9:30:20 and the expected
        // 9:30:00 both floor to the same minute and still match.
        device.waitFor("the engine's due date", () -> JobScreens.job(device, id).DueDate() / 60000 == due.getTimeInMillis() / 60000);
    }

    @Test
    public void aTaskTakesTheValueTypedAndStartsTheJob() {
        int id = openDispatchedJob(DELIVERY);
        // Tapping the text task opens a dialog whose focused view is the EditText the value goes
        // into.
        JobScreens.tapText(device, "Received by");
        ((EditText) Device.dialog().getCurrentFocus()).setText("R. Diaz");
        device.tapDialogButton(DialogInterface.BUTTON_POSITIVE);

        JobScreens.text(device, "R. Diaz");
        // Typing a task value is what starts the job, so the engine must move it to progressing.
        device.waitFor("the job started", () -> JobScreens.job(device, id).Progress() == Job.Progress.progressing);
        // Index 2 of JobTasks is this text task in the Delivery template's task order; the cast
        // fails if that order changes.
        assertEquals("R. Diaz", ((JobTaskText) JobScreens.job(device, id).JobTasks().get(2)).CurrentValue());
    }

    @Test
    public void aVehicleTypedByItsVinIsGivenToTheJob() {
        int id = openDispatchedJob(INSPECTION);
        JobScreens.tapText(device, "Details");
        // Edit on the Details tab opens AddVehicleToJobActivity; the VIN typed there is added with
        // add_button, which returns to the job's screen.
        JobScreens.tapText(device, app.getString(R.string.Edit));
        device.waitFor(AddVehicleToJobActivity.class);
        device.type(R.id.vin_edit_text, "1FTFW1E50NFA00001");
        device.tap(R.id.add_button);

        device.waitFor(JobDetailActivity.class);
        JobScreens.text(device, "Vehicle: 1FTFW1E50NFA00001");
        assertEquals("1FTFW1E50NFA00001", JobScreens.job(device, id).EntityIdentity().Vin());
    }

    @Test
    public void theCustomerOfAJobOpensWithTheirDetails() {
        openDispatchedJob(DELIVERY);
        JobScreens.tapText(device, "Details");
        // Tapping the customer's name opens their identity screen, which shows the handle
        // "lee.carter".
        JobScreens.tapText(device, "Lee Carter");

        device.waitFor(IdentityHumanActivity.class);
        JobScreens.text(device, "lee.carter");
    }

    @Test
    public void theVehicleOfAJobOpensWithItsDetails() {
        JobScreens.signIn(app, device);
        int id = JobScreens.dispatch(app, device, INSPECTION);
        JobScreens.Answer<ArrayList<IdentityVehicle>> vehicle = new JobScreens.Answer<>();
        // Registers the vehicle through the engine. Its answer is a list whose first entry's id is
        // then given to the job.
        FleetManager.RegisterVehicleIdentity("2T1BURHE0JC000002", 1, "Van 7", "", vehicle);
        JobScreens.Answer<Object> given = new JobScreens.Answer<>();
        FleetManager.UpdateJobVehicle(id, vehicle.await(device).get(0).Id(), given);
        // Waits for the engine's success before opening the tab, so the job's screen loads with
        // the vehicle already set.
        given.await(device);
        JobScreens.jobsTab(device);
        JobScreens.openJob(device, id);
        JobScreens.tapText(device, "Details");
        JobScreens.tapText(device, "Van 7");

        device.waitFor(IdentityVehicleActivity.class);
        // The VIN shows on the vehicle screen's Details tab, not its first one.
        JobScreens.tapText(device, app.getString(R.string.Details));
        JobScreens.text(device, "2T1BURHE0JC000002");
    }

    @Test
    public void aPictureIsAttachedOpenedAndDeleted() throws Exception {
        int id = openDispatchedJob(DELIVERY);
        // Kept because the picker's result must be delivered to the job's screen, and after the
        // taps below another activity could be on top.
        Activity detail = device.top();
        JobScreens.tapText(device, "Attachments");
        JobScreens.tapText(device, app.getString(R.string.AddAttachment));
        // The menu's second item (1): the driver picks a picture of the device.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(1, 0);
        File picture = new File(app.getCacheDir(), "dock.png");
        // Writes a 64 by 48 PNG into the cache directory, to be handed back as the picked file.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The chooser is the intent the job's screen started for a result; handing it back with
        // RESULT_OK and the file's URI answers as a picker would.
        Intent chooser = shadowOf(detail).getNextStartedActivityForResult().intent;
        shadowOf(detail).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // The upload reaches the engine asynchronously, so the test polls until the job has one
        // attachment.
        device.waitFor("the attachment", () -> JobScreens.job(device, id).Attachments().size() == 1);
        String url = JobScreens.job(device, id).Attachments().get(0).Url();
        // The attachment's row is found by the title the engine gave it; tapping its preview
        // starts an activity whose data is the attachment's URL.
        JobScreens.touch(device, JobScreens.inRow(device, JobScreens.job(device, id).Attachments().get(0).Title(), R.id.preview_image_view));
        assertEquals(url, shadowOf(app).getNextStartedActivity().getDataString());
        JobScreens.touch(device, device.find(R.id.delete_image_view));
        // Confirms the deletion dialog; the attachment is only removed once confirmed.
        device.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        device.waitFor("the attachment gone", () -> JobScreens.job(device, id).Attachments().isEmpty());
    }

    @Test
    public void aCommentIsPostedOnTheJob() {
        int id = openDispatchedJob(DELIVERY);
        JobScreens.tapText(device, "Comments");
        device.type(R.id.comment_edit_text, "Gate code is 4411");
        device.tap(R.id.comment_send_button);

        JobScreens.text(device, "Gate code is 4411");
        JobScreens.Answer<ArrayList<Comment>> comments = new JobScreens.Answer<>();
        // Page 1 of up to 10 comments; the only comment posted must come first.
        FleetManager.GetJobComments(id, 1, 10, comments);
        assertEquals("Gate code is 4411", comments.await(device).get(0).Body());
    }

    @Test
    public void aChildJobIsMadeFromATemplateAndLinked() {
        int id = openDispatchedJob(DELIVERY);
        JobScreens.tapText(device, "Linked jobs");
        JobScreens.tapText(device, app.getString(R.string.Create_Child_Job));
        JobScreens.tapText(device, "Vehicle inspection");

        // The template list is a dialog, and its closing marks that the child job has been made.
        device.waitFor("the template list closed", () -> Device.dialog() == null);
        Job parent = JobScreens.job(device, id);
        assertEquals(1, parent.Links().size());
        // The parent's single link points at the new job, whose id the screen must then show.
        int child = parent.Links().get(0).ObjectJob().Id();
        JobScreens.text(device, "Job #" + child);
        // The parent's card and its Linked jobs name the new job its child; the child's card
        // names the parent its parent.
        String parentLabel = app.getString(R.string.Parent);
        String childLabel = app.getString(R.string.Child);
        device.waitFor("the child's labels", () -> Collections.frequency(
                Device.texts(device.top().getWindow().getDecorView()), childLabel) == 2);
        assertFalse(Device.texts(device.top().getWindow().getDecorView()).contains(parentLabel));
        // The parent's row is sized for its children line too: its job id line, below it, fits.
        View idLine = JobScreens.text(device, "Job #" + id);
        View row = idLine;
        // Climbs from the id text to the view whose parent is the AdapterView, that is, the whole
        // row.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        int[] line = new int[2];
        int[] card = new int[2];
        idLine.getLocationInWindow(line);
        row.getLocationInWindow(card);
        // In window coordinates, the id line's bottom must lie within the row's bottom. A row
        // sized without the children line would cut the id line off below this edge.
        assertTrue(line[1] + idLine.getHeight() <= card[1] + row.getHeight());
        JobScreens.tapText(device, "Job #" + child);
        // Both screens are JobDetailActivity, so the wait checks the top screen's m_JobId instead
        // of its class.
        device.waitFor("the child's screen", () -> ((JobDetailActivity) device.top()).m_JobId == child);
        JobScreens.text(device, parentLabel);
        assertFalse(Device.texts(device.top().getWindow().getDecorView()).contains(childLabel));
        // The child makes its own child while the parent's screen lies stopped under it.
        JobScreens.tapText(device, "Linked jobs");
        JobScreens.tapText(device, app.getString(R.string.Create_Child_Job));
        JobScreens.tapText(device, "Harsh braking review");
        // The child's links hold the one to its parent plus the new one to its own child, so the
        // test waits for two.
        device.waitFor("the child's child", () -> JobScreens.job(device, child).Links().size() == 2);
    }

    @Test
    public void aJourneyIsAddedFromTheJob() {
        int id = openDispatchedJob(DELIVERY);
        JobScreens.tapText(device, app.getString(R.string.Create_Journey));

        device.waitFor(AddJourneyActivity.class);
        // The extra defaults to -1, so a missing JobId fails the equality instead of passing by
        // chance.
        assertEquals(id, device.top().getIntent().getIntExtra("JobId", -1));
    }

    @Test
    public void theHarshBrakeThatRaisedAJobOpensOnItsTrip() {
        JobScreens.signIn(app, device);
        // A manual trip wraps the drive, so the harsh brake is recorded on that trip; the job it
        // raises is the "Harsh braking review" row.
        UUID trip = ActivityManager.StartManualTrip();
        JobScreens.driveWithAHarshBrake(app, device);
        ActivityManager.StopManualTrip(trip);
        JobScreens.jobsTab(device);
        // The job's row in the list names the trigger as the label, a colon and the Brake string.
        JobScreens.text(device, app.getString(R.string.job_info_trigger_event) + ": " + app.getString(R.string.Brake));
        JobScreens.tapText(device, "Harsh braking review");
        device.waitFor(JobDetailActivity.class);
        View trigger = device.find(R.id.trigger_list_view);
        // Looks for Details only inside trigger_list_view, since other Details texts can be on the
        // same screen.
        JobScreens.touch(device, Device.withText(trigger, app.getString(R.string.Details)));

        device.waitFor(TripDetailsActivity.class);
        // The trip screen must be opened for the same trip, passed as its string form under
        // KEY_TRIP_ID.
        assertEquals(trip.toString(), device.top().getIntent().getStringExtra("KEY_TRIP_ID"));
    }
}
