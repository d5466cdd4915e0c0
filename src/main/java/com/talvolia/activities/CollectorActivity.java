/*
 * Runs the manual activity-recording screen: a start/stop toggle, rows for sampling rate, movement
 * type, device position and movement count, and a disclaimer button. Every resume rebuilds the
 * rows from ActivityManager's current state. The label ActivityManager returns is split on dots
 * into its three parts. The toggle reaches onFlagChanged, which starts one manual trip or stops
 * all of them and asks whether to keep the recording. Clicks on info rows go to a
 * CollectorInfoReceiver registered on resume and unregistered on pause.
 */
package com.talvolia.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Handler;

import app.core.Dialogs;
import app.core.FlagListener;
import app.core.Section;
import app.service.ServiceFactory;
import app.ui.ActivityLabelUpdater;
import app.ui.BaseFragmentActivity;
import app.ui2.DividerFactory;
import app.ui2.HeaderFragment;
import app.ui2.StatusPanelFragment;
import app.ui2.TabButtonsFragment;
import app.ui2.ToggleRowFragment;

import com.aware360.iDriveAware.R;
import com.talvolia.fragments.InfoItemTextFragment;
import com.mivaren.context.ActivityManager;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Drive;

import broadcast.BroadcastHelper;

import java.util.ArrayList;
import java.util.UUID;

public class CollectorActivity extends BaseFragmentActivity implements FlagListener
{
    public final static int DEFAULT_INDEX = 0;

    /**
     * The ordinals 0 to 4 are the tags given to the toggle and the four info rows, which is how
     * onFlagChanged recognises the toggle.
     */
    public enum RowKind
    {
        START,
        RATE,
        MOVEMENT,
        POSITION,
        COUNT
    };

    /**
     * Id of the manual drive in progress. It is set when a drive starts or is found active on
     * resume, and cleared to null once the stop dialog is answered.
     */
    public UUID activeDriveId;

    public CollectorInfoReceiver infoReceiver;

    public InfoItemTextFragment samplingRateRow;
    public InfoItemTextFragment movementTypeRow;
    public InfoItemTextFragment devicePositionRow;
    public InfoItemTextFragment movementCountRow;

    /**
     * Builds only the parts that don't change: the header and a bottom bar with a divider and tab
     * buttons. The scrollable rows are built in onResumeFragments. The credential refresh and the
     * three warning checks then run in this order.
     */
    @Override
    public final void onContainerReady(ServiceFactory services)
    {
        // Marks this screen as the collector section for the base activity.
        status = Section.COLLECTOR;

        clearTopLayout();
        {
            HeaderFragment title = HeaderFragment.newInstance(getResources().getString(R.string.Activity), false, DEFAULT_INDEX);
            showHeaderFragment(title);
        }

        clearBottomLayout();
        {
            showInBottom(new DividerFactory());
            showInBottom(new TabButtonsFragment());
        }

        refreshCredentials();

        showPowerSavingWarning();
        showGpsWarning();
        showPushNotificationWarning();
    }

    @Override
    public final void onDataReady() {
    }

    @Override
    public final void onLayoutReady() {
    }

    /**
     * The receiver is unregistered and nulled before super.onPause, so no row clicks are handled
     * while paused.
     */
    @Override
    public final void onPause()
    {
        Context context = getApplicationContext();
        if (context != null)
        {
            BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(context);
            if (infoReceiver != null)
            {
                broadcastHelper.unregister(infoReceiver);
                infoReceiver = null;
            }
        }
        super.onPause();
    }

    @Override
    public final void onResumeFragments() {
        super.onResumeFragments();

        // The area is cleared and refilled on each resume, so rows reflect recording state changed
        // elsewhere, for example by the toggle before a pause.
        clearScrollableLayout();
        {
            showInScrollable(new StatusPanelFragment());

            Resources r = getResources();

            ArrayList<Drive> activeDrives = ActivityManager.ActiveManualDrives();
            // The toggle starts on when at least one manual drive is active.
            showInScrollable(ToggleRowFragment.newInstance(RowKind.START.ordinal(), getResources().getString(R.string.ActivityRecording), !activeDrives.isEmpty()));
            showInScrollable(DividerFactory.create(R.dimen.margin_10_dip));

            // With several active drives, only the first drive's id is kept.
            if (!activeDrives.isEmpty())
                activeDriveId = activeDrives.get(0).Id();

            // Preset to the low label, which stays in place when GetActivityRate matches none of
            // the three cases.
            String rate = r.getString(R.string.RateLow);
            switch (ActivityManager.GetActivityRate())
            {
                case LOW:
                    rate = r.getString(R.string.RateLow);
                    break;
                case MEDIUM:
                    rate = r.getString(R.string.RateMedium);
                    break;
                case HIGH:
                    rate = r.getString(R.string.RateHigh);
                    break;
            }
            samplingRateRow = InfoItemTextFragment.create(r.getString(R.string.SamplingRate), rate,
                    RowKind.RATE.ordinal(), InfoItemTextFragment.ClickStyle._arrow_);
            showInScrollable(samplingRateRow);

            // A label "a.b.c" gives movement type "a", position "b" and count "c". A label "a"
            // gives position "" and count "1". An empty label splits to one empty part.
            String[] label = ActivityManager.GetActivityLabel().split("\\.");
            String movementType = (label.length > 0) ? label[0] : "";
            String devicePosition = (label.length > 1) ? label[1] : "";
            String movementCount = (label.length > 2) ? label[2] : "1";

            String row;
            String[] names;
            String[] values;

            row = r.getString(R.string.MovementType);
            // Names and values are parallel comma-separated resources. The display name at the
            // matching value's index is used, and names[0] is used when nothing matches.
            names = this.getString(R.string.MovementTypeNames).split(",");
            values = this.getString(R.string.MovementTypeValues).split(",");
            String movementTypeName = names[0];
            // Every index below values.length is also read from names, so names needs at least as
            // many entries as values.
            for (int i = 0; i < values.length; i++)
            {
                String value = values[i];
                if (value.equals(movementType))
                {
                    movementTypeName = names[i];
                    break;
                }
            }
            movementTypeRow = InfoItemTextFragment.create(row, movementTypeName,
                    RowKind.MOVEMENT.ordinal(), InfoItemTextFragment.ClickStyle._arrow_);
            showInScrollable(movementTypeRow);

            row = r.getString(R.string.DevicePosition);
            // The same parallel-array lookup as for movement type, with names[0] as the default
            // position.
            names = this.getString(R.string.DevicePositionNames).split(",");
            values = this.getString(R.string.DevicePositionValues).split(",");
            String devicePositionName = names[0];
            for (int i = 0; i < values.length; i++)
            {
                String value = values[i];
                if (value.equals(devicePosition))
                {
                    devicePositionName = names[i];
                    break;
                }
            }
            devicePositionRow = InfoItemTextFragment.create(row, devicePositionName,
                    RowKind.POSITION.ordinal(), InfoItemTextFragment.ClickStyle._arrow_);
            showInScrollable(devicePositionRow);

            row = r.getString(R.string.MovementCount);
            // The count is shown as the raw text from the label, not checked or looked up.
            movementCountRow = InfoItemTextFragment.create(row, movementCount,
                    RowKind.COUNT.ordinal(), InfoItemTextFragment.ClickStyle._arrow_);
            showInScrollable(movementCountRow);

            // The 150dip gap pushes the disclaimer button well below the rows.
            showInScrollable(DividerFactory.create(R.dimen.margin_150_dip));

            showInScrollable(InfoItemTextFragment.create(r.getString(R.string.Disclaimer), "", 0, InfoItemTextFragment.ClickStyle._button_));

            Context context = getApplicationContext();
            if (context != null)
            {
                BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(context);
                if (infoReceiver != null)
                {
                    broadcastHelper.unregister(infoReceiver);
                }
                // Any receiver left over is unregistered first, so only this new one handles
                // clicks.
                infoReceiver = new CollectorInfoReceiver(this);

                IntentFilter filter = new IntentFilter("InfoItemTextFragmentAction");

                broadcastHelper.register(infoReceiver, filter);
            }
        }
    }

    /**
     * Posts an ActivityLabelUpdater to the main thread after 500 ms instead of running it at once.
     */
    public static void scheduleRefresh(CollectorActivity a)
    {
        final Handler handler = new Handler(a.getMainLooper());
        ActivityLabelUpdater alu = new ActivityLabelUpdater(a);
        handler.postDelayed(alu, 500);
    }

    /**
     * Only the START tag is handled; other tags are ignored. Start or stop is decided from
     * ActivityManager's live list of drives, not from the flag value passed in.
     */
    @Override
    public final void onFlagChanged(int tag, boolean flag)
    {
        if (tag == RowKind.START.ordinal())
        {
            ArrayList<Drive> activeDrives = ActivityManager.ActiveManualDrives();
            if (activeDrives.isEmpty())
            {
                // Keeps the new trip's id and schedules the label refresh half a second later.
                activeDriveId = ActivityManager.StartSingleManualTrip();
                scheduleRefresh(this);
            }
            else
            {
                // Every manual trip is stopped before the dialog appears, so both choices act on a
                // drive that has already been stopped.
                ActivityManager.StopAllManualTrips();
                Dialogs.showTwoButtonDialog(this,
                        getString(R.string.ValidateRecordTitle),
                        getString(R.string.ValidateRecordText),
                        getString(R.string.ValidateRecordSave),
                        new DialogInterface.OnClickListener()
                        {
                            // This button only clears the stored drive id.
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                activeDriveId = null;
                            }
                        },
                        getString(R.string.ValidateRecordDelete),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // The other button tags the stopped drive by activeDriveId. The id
                                // is cleared whether tagging succeeds or fails, so no later call
                                // can reuse it.
                                ActivityManager.TagDrive(activeDriveId, "WATER", new CompletionListener()
                                {
                                    @Override
                                    public final void OnSuccess() {
                                        activeDriveId = null;
                                    }
                                    @Override
                                    public final void OnFail(int errorCode, String message) {
                                        activeDriveId = null;
                                    }
                                });
                            }
                        });
            }
        }
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
    }
}
