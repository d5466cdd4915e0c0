/*
 * Builds a report form with a title, trip start and end times and a description. onResumeFragments
 * first requires a GitHub token from Config; without one it shows an error dialog whose button
 * leaves the screen. When the intent names a trip UUID, the trip is loaded on a background
 * executor and the form is built once it arrives; otherwise the form is built at once with the
 * current time. Times are shown and read back as "MM/dd/yyyy HH:mm" in the trip's start or end
 * zone, or the device zone without a trip, so formatDate and parseDate must agree on pattern and
 * zone. onDataReady validates the fields and parses both times, showing an error dialog when
 * either time is unparsable.
 */
package com.talvolia.debug.report;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWTrip;

import app.core.Config;
import app.core.Dialogs;
import app.core.Executors;
import app.service.DatabaseService;
import app.service.ServiceFactory;
import app.ui.BaseFragmentActivity;
import app.ui2.DividerFactory;
import app.ui2.HeaderFragment;
import app.ui2.SectionHeaderFactory;
import app.ui2.TextEditFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class ReportActivity extends BaseFragmentActivity
{
    /**
     * Title, description and the two time fields stay null until addFormFields runs.
     */
    public TextEditFragment titleField;
    public TextEditFragment descriptionField;
    public TextEditFragment startTimeField;
    public TextEditFragment endTimeField;
    /**
     * Set by the background load in onResumeFragments before addFormFields runs; null when the
     * intent has no trip UUID, which selects the device zone and the current time.
     */
    public BWTrip trip;

    @Override
    public final void onLayoutReady()
    {
        // overridePendingTransition follows onBackPressed so the exit uses the same left-in,
        // right-out slide as the missing-token dialog.
        onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public final void onContainerReady(ServiceFactory container)
    {

    }

    @Override
    public final void onDataReady()
    {
        // Before the form is built the fields are null, so nothing is checked; only title and
        // description are tested here because addFormFields creates all four together.
        if (titleField == null || descriptionField == null)
            return;

        // Stops at the first failing field, so at most one validation message applies per attempt;
        // the description has no check and may be empty.
        if (!titleField.validate("Title is empty"))
            return;

        if (!startTimeField.validate("User start time is empty"))
            return;

        if (!endTimeField.validate("User end time is empty"))
            return;

        String title = titleField.getText2();
        String description = descriptionField.getText2();
        // Extras must be present; the same bundle also supplies keyReportTitle and keyTripUuid.
        String imagePath = getIntent().getExtras().getString("keyImagePath");
        // Each time is read in the zone it was shown in, so a trip from another zone round-trips
        // to the same instant.
        long startTime = parseDate(startTimeField.getText2(), trip == null ? TimeZone.getDefault() : trip.getStartTimeZone());
        long endTime = parseDate(endTimeField.getText2(), trip == null ? TimeZone.getDefault() : trip.getEndTimeZone());

        // A value of 0 means the entered date could not be parsed
        if (startTime == 0 || endTime == 0)
            Dialogs.showMessageDialog(this, this.getResources().getString(R.string.error), this.getResources().getString(R.string.invalid_date_format), new NoOpClickListener());
    }

    /**
     * Minute resolution: seconds are dropped, so formatting then parsing truncates to the minute.
     * For example, 0 in UTC gives "01/01/1970 00:00". Locale.US keeps the digits ASCII whatever
     * the device locale.
     */
    public final String formatDate(long epochTime, TimeZone timeZone)
    {
        Date date = new Date(epochTime);
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US);
        sdf.setTimeZone(timeZone);

        return sdf.format(date);
    }

    public final void addFormFields()
    {
        showInScrollable(SectionHeaderFactory.create("Title", true));
        showInScrollable(new DividerFactory());
        // The title is prefilled from the keyReportTitle extra; multi-line input with sentence
        // capitalisation.
        titleField = TextEditFragment.newInstance("Ex. Missing/Partial/False drive detected", getIntent().getExtras().getString("keyReportTitle"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        showInScrollable(titleField);
        showInScrollable(new DividerFactory());
        showInScrollable(SectionHeaderFactory.create("Trip Start Time", true));

        String startTime;

        // A trip's times are shown in the trip's own zone, and parseDate reads them back in it.
        if (trip == null)
            startTime = this.formatDate(System.currentTimeMillis(), TimeZone.getDefault());
        else
            startTime = this.formatDate(trip.getStartTime(), trip.getStartTimeZone());

        startTimeField = TextEditFragment.newInstance("", startTime, InputType.TYPE_CLASS_DATETIME);
        showInScrollable(startTimeField);
        showInScrollable(new DividerFactory());
        showInScrollable(SectionHeaderFactory.create("Trip End Time", true));

        String endTime;

        if (trip == null)
            endTime = this.formatDate(System.currentTimeMillis(), TimeZone.getDefault());
        else
            endTime = this.formatDate(trip.getEndTime(), trip.getEndTimeZone());

        endTimeField = TextEditFragment.newInstance("", endTime, InputType.TYPE_CLASS_DATETIME);
        showInScrollable(endTimeField);
        showInScrollable(new DividerFactory());
        showInScrollable(SectionHeaderFactory.create("Description", true));
        // The description field is configured through raw argument keys instead of newInstance, so
        // its hint, input type and raw-input flag travel in this Bundle, sized for those three
        // entries.
        descriptionField = new TextEditFragment();
        Bundle args = new Bundle(3);
        args.putString("keyHintText", "More details");
        args.putInt("keyRawInputType", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        args.putBoolean("keyIsRawInputType", true);
        descriptionField.setArguments(args);
        showInScrollable(descriptionField);
    }

    /**
     * The reverse of formatDate, in the given zone. Unparsable text returns 0,
     * so a genuine epoch of 0 is indistinguishable from an error.
     */
    public final long parseDate(String text, TimeZone timeZone)
    {
        try
        {
            DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US);
            df.setTimeZone(timeZone);
            // SimpleDateFormat is lenient by default, so an out-of-range value such as month 13
            // rolls into the next year instead of failing; text that does not start with the
            // pattern throws ParseException.
            Date date = df.parse(text);

            return date.getTime();
        }
        catch (ParseException e)
        {
            return 0;
        }
    }

    @Override
    public final void onResumeFragments()
    {
        super.onResumeFragments();

        // Runs on every resume, so the previous header is cleared before a new one is shown.
        clearTopLayout();
        showHeaderFragment(HeaderFragment.newInstance("Report", true, R.drawable.debug_report));

        String token = Config.getGitHubToken(getApplicationContext());

        // A null or empty token stops here: the form is never built and the dialog's button leaves
        // the screen.
        if (token == null || token.isEmpty())
        {
            Dialogs.showMessageDialog(this, this.getResources().getString(R.string.error), this.getResources().getString(R.string.report_issue_error_token), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    onBackPressed();
                    overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
                }
            });

            return;
        }

        String tripUuid = getIntent().getExtras().getString("keyTripUuid");

        if (tripUuid != null)
        {
            // The loading dialog is dismissed in the callback below, after the trip has been
            // stored.
            this.showLoadingDialog();
            // Load the trip in the background, then build the form on the UI thread
            Executors.execute(new Executors.Task()
            {
                @Override
                public final void run2()
                {
                    // Runs on the executor thread; the service is looked up by id 15 and cast to
                    // DatabaseService.
                    DatabaseService dbService = (DatabaseService) ReportActivity.this.getServiceContainer().getService(15);
                    // UUID.fromString throws IllegalArgumentException on malformed text; the
                    // result may be null, which leaves the no-trip defaults in force.
                    ReportActivity.this.trip = dbService.getTrip(UUID.fromString(tripUuid));

                    // Dismissing the dialog and adding the fields go through runIfActive so they
                    // happen on the activity side after trip is set.
                    ReportActivity.this.runIfActive(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dismissLoadingDialog();
                            addFormFields();
                        }
                    });
                }
            });
        }
        else
            addFormFields();
    }

    @Override
    public final void onStop()
    {
        super.onStop();
    }
}
