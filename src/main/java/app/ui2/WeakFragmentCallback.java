/*
 * A JobRepository.JobSelectionListener that keeps only a weak reference to a JobLogsFragment, so
 * this listener does not keep the fragment alive.
 */
package app.ui2;

import java.lang.ref.WeakReference;

import app.service.JobRepository;

public final class WeakFragmentCallback implements JobRepository.JobSelectionListener {

    public final WeakReference<JobLogsFragment> reference;

    public WeakFragmentCallback(WeakReference<JobLogsFragment> reference) {
        this.reference = reference;
    }
}
