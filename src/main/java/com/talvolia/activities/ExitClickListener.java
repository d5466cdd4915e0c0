/*
 * Runs when the "No" button is pressed on the mark-done prompt that JobDetailActivity shows. It
 * leaves the job screen with a slide animation. It does nothing if the activity has already been
 * collected.
 */
package com.talvolia.activities;

import android.content.DialogInterface;

import com.aware360.iDriveAware.R;

import java.lang.ref.WeakReference;

public final class ExitClickListener implements DialogInterface.OnClickListener {

    /**
     * Held weakly, so an open dialog does not keep the activity alive.
     */
    private final WeakReference<JobDetailActivity> parentFragmentRef;

    public ExitClickListener(WeakReference<JobDetailActivity> parentFragmentRef) {
        this.parentFragmentRef = parentFragmentRef;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        JobDetailActivity p = parentFragmentRef.get();
        if (null == p) {
            return;
        }

        p.onBackPressed();
        p.overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }
}
