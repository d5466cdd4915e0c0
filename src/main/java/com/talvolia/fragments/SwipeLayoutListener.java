/*
 * Colours a job row's swipe option labels as the row's swipe anchors change: anchoring tints one
 * label accent1, and releasing returns it to black. The holder's views are read when each callback
 * fires, so they only need to be assigned before the first swipe.
 */
package com.talvolia.fragments;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.aware360.iDriveAware.R;

import java.util.Objects;

import app.ui2.SwipeTouchListener;

public final class SwipeLayoutListener extends SwipeTouchListener {

    public final JobListAdapter listAdapter;
    public final JobListAdapter.JobViewHolder viewHolder;

    public SwipeLayoutListener(
            final JobListAdapter listAdapter,
            final Context context,
            final JobListAdapter.JobViewHolder viewHolder
    ) {
        super(context);
        this.listAdapter = listAdapter;
        this.viewHolder = viewHolder;
    }

    /**
     * The left anchor controls endOptionText; the right-anchor callback below controls
     * startOptionText.
     */
    @Override public final void onLeftAnchorChanged(final boolean anchored) {
        Objects.toString(viewHolder.titleText.getText());
        viewHolder.endOptionText.setTextColor(
            ContextCompat.getColor(
                listAdapter.getContext(),
                anchored ? R.color.accent1 : R.color.black
            )
        );
    }

    @Override public final void onRightAnchorChanged(final boolean anchored) {
        Objects.toString(viewHolder.titleText.getText());
        viewHolder.startOptionText.setTextColor(
                ContextCompat.getColor(
                        listAdapter.getContext(),
                        anchored ? R.color.accent1 : R.color.black
                )
        );
    }

}
