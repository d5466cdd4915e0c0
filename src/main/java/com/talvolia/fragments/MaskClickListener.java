/*
 * Sends a tap on a row's mask layer to JobListAdapter.openJob, so the job bound to the holder at
 * tap time is the one opened.
 */
package com.talvolia.fragments;

import android.view.View;

public final class MaskClickListener implements View.OnClickListener {

    public final JobListAdapter adapter;
    public final JobListAdapter.JobViewHolder holder;

    public MaskClickListener(
            final JobListAdapter adapter,
            final JobListAdapter.JobViewHolder holder
    ) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(final View v) {
        JobListAdapter.openJob(adapter, holder);
    }

}
