/*
 * Passes the result of a job comment request to the fragment's UI thread: success shows the
 * content, and failure shows the content plus an error toast.
 */
package app.ui2;

import app.service.JobRepository;

public final class AttachmentCallbacks implements JobRepository.JobCommentListener {
    public final JobTemplateFragment fragment;

    public AttachmentCallbacks(JobTemplateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess3() {
        fragment.runOnUiThreadSafe(new ShowContentRunnable(this));
    }

    @Override
    public void onFailure() {
        fragment.runOnUiThreadSafe(new ShowErrorRunnable(this));
    }
}
