/*
 * Runnable that passes the held fragment's current context to MapPointUtils.reportFailure when
 * run; JobsFragment posts it when a job reload fails.
 */
package com.talvolia.fragments;

import app.map.delegate.MapPointUtils;

public final class ContextRunnable implements Runnable {
    
    public final JobsFragment holder;

    public ContextRunnable(JobsFragment holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        MapPointUtils.reportFailure(this.holder.getContext());
    }
}
