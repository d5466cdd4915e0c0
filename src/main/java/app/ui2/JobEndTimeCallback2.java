/*
 * Handles the date and time picked for a job's end-time estimate. It puts the detail body in slot
 * 10 into a loading state and sends the new time to FleetManager. It clears the loading state when
 * the update succeeds or fails, and also shows an error toast on failure.
 */
package app.ui2;

import android.view.Gravity;
import android.widget.Toast;

import com.aware360.iDriveAware.R;
import com.talvolia.fragments.InfoItemTextFragment;
import com.talvolia.fragments.JobInfoFragment;
import com.mivaren.context.FleetManager;

import app.core.Dialogs2;
import app.service.JobEndEstimateListener;
import app.service.JobRepository;

public final class JobEndTimeCallback2 implements Dialogs2.DateTimeCallback {

	public final JobInfoFragment fragment;

	@Override
	public final void onDateTime(boolean cancelled, long date) {
		// A cancelled picker changes nothing and starts no request.
		if(cancelled) return;
		// The body fragment is looked up once here and captured by both callbacks, so they touch
		// the same view even if the slot is replaced later; it may be null if that slot is not
		// shown.
		final InfoItemTextFragment bodyFragment = (InfoItemTextFragment) fragment.getChildFragmentManager().findFragmentByTag(fragment.detailsKey(10));
		if(bodyFragment != null) {
			bodyFragment.showLoading();
		}
		JobRepository jobService = fragment.getJobService();
		int jobId = fragment.job.getId();
		// JobEndEstimateListener receives the repository, job id and date along with the callback
		// below. Both callback paths hop to the UI thread before touching views.
		FleetManager.UpdateJobEndTimeEstimate(jobId, date, new JobEndEstimateListener(jobService, jobId, date, new JobRepository.TaskUpdateCallback() {
			@Override
			public void onSuccess() {
				fragment.runOnUiThreadSafe(new Runnable() {
					@Override
					public void run() {
						if(bodyFragment != null) {
							bodyFragment.hideLoading();
						}
					}
				});
			}

			@Override
			public void onError(String msg, int requestId) {
				fragment.runOnUiThreadSafe(new Runnable() {
					@Override
					public void run() {
						if(bodyFragment != null) {
							bodyFragment.hideLoading();
						}
						Toast toast = Toast.makeText(fragment.getActivity(), fragment.getText(R.string.error), Toast.LENGTH_LONG);
						// The toast is centred, then shifted 100 pixels down from the centre.
						toast.setGravity(Gravity.CENTER, 0, 100);
						toast.show();
					}
				});
			}
		}));
	}

	public JobEndTimeCallback2(JobInfoFragment fragment) {
		this.fragment = fragment;
	}
}
