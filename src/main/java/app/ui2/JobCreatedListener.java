package app.ui2;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.aware360.iDriveAware.R;

import app.service.JobRepository;

/**
 * How creating a job from a picked template ended. On success the job created broadcast takes
 * the user on (the jobs screen opens the new job, a job's links list shows it), so the spinner
 * simply stops; on failure the template list comes back with an error toast, to pick again.
 */
public final class JobCreatedListener implements JobRepository.JobCommentListener {
    public final JobTemplateFragment fragment;

    public JobCreatedListener(JobTemplateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onJobCreated() {
        fragment.runOnUiThreadSafe(() -> fragment.loadingIndicator.setVisibility(View.GONE));
    }

    @Override
    public void onFailure() {
        fragment.runOnUiThreadSafe(() -> {
            fragment.loadingIndicator.setVisibility(View.GONE);
            fragment.recyclerView.setVisibility(View.VISIBLE);
            Toast toast = Toast.makeText(fragment.getActivity(), fragment.getText(R.string.error), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 100);
            toast.show();
        });
    }
}
