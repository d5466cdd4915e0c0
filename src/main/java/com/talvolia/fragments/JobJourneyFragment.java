/*
 * Hosts a job's journey layout and an add-journey cell, and listens for cell clicks through a
 * JobJourneyClickReceiver. Unlike AttachmentsFragment, the receiver is registered in setupViews
 * and kept until onDestroy, so it also hears ACTIONSTR broadcasts while the fragment is paused.
 */
package com.talvolia.fragments;

import android.content.Context;
import android.content.IntentFilter;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.aware360.iDriveAware.R;

import app.service.ServiceFactory;
import app.ui2.BaseFragment;
import app.ui2.JobJourneyClickReceiver;

public class JobJourneyFragment extends BaseFragment
{
    public static final int DEFAULT_ID = 0;

    public @Nullable LinearLayout journeyLayout;
    public @Nullable InfoItemTextFragment addJourneyFragment;

    public int jobId;
    public JobJourneyClickReceiver journeyReceiver;

    @Override
    public final int getLayoutId()
    {
        return R.layout.fragment_job_journey;
    }

    @Override
    public final void setupViews(ServiceFactory dependencies, View root)
    {
        journeyLayout = (LinearLayout)root.findViewById(R.id.journey_linear_layout);
        // The layout must declare this child InfoItemTextFragment.
        addJourneyFragment = (InfoItemTextFragment)getChildFragmentManager().findFragmentById(R.id.add_journey_fragment);

        Context ctx = getContext();
        if (ctx != null)
        {
            LocalBroadcastManager bc = LocalBroadcastManager.getInstance(ctx);

            // If setupViews runs again for a new view, the old receiver is removed first so only
            // one instance listens.
            if (journeyReceiver != null)
                bc.unregisterReceiver(journeyReceiver);

            journeyReceiver = new JobJourneyClickReceiver(this);

            IntentFilter intentFilter = new IntentFilter();
            // Every InfoItemTextFragment click broadcast in the process matches, including cells
            // that belong to other screens.
            intentFilter.addAction(InfoItemTextFragment.ACTIONSTR);
            bc.registerReceiver(journeyReceiver, intentFilter);
        }
    }

    @Override
    public final void onPause()
    {
        super.onPause();
    }

    @Override
    public final void onResume()
    {
        super.onResume();
    }

    @Override
    public final void onDestroy()
    {
        Context ctx = getContext();
        if (ctx != null)
        {
            LocalBroadcastManager bc = LocalBroadcastManager.getInstance(ctx);

            // Cleared after unregistering so a later pass does not remove it twice.
            if (journeyReceiver != null)
            {
                bc.unregisterReceiver(journeyReceiver);
                journeyReceiver = null;
            }
        }

        super.onDestroy();
    }
}
