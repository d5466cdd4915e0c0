package app.ui2;

import app.service.JobRepository;

/**
 * Job list callback for JobsFragment. When loading the list fails it shows the error toast
 * (MapPointUtils.refresh).
 */
public final class FragmentResultCallback implements JobRepository.JobListCallback {
    public final com.talvolia.fragments.JobsFragment fragment;

    public FragmentResultCallback(com.talvolia.fragments.JobsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFailure() {
        // The refresh task is posted through the fragment so that it runs on the UI thread.
        fragment.runOnUiThreadSafe(new MapRefreshTask(this));
    }

    @Override
    public final void onSuccess() {
    }
}
