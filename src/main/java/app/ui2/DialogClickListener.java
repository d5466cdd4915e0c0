/*
 * Dialog click handler that copies a JobFilterFragment's filter into the job repository and asks
 * it to reload, but only while the fragment held by the weak reference is still alive.
 */
package app.ui2;

import android.content.DialogInterface;

import app.service.JobRepository;

import java.lang.ref.WeakReference;

public final class DialogClickListener implements DialogInterface.OnClickListener {

	public final WeakReference reference;
	public final JobFilterFragment target;

	public final JobFilterHeaderFragment owner;

	public DialogClickListener(JobFilterHeaderFragment owner,
						WeakReference reference,
						JobFilterFragment target) {

		// The owner argument is not kept and this field is always null; onClick works only through
		// the weak reference.
		this.owner = null;
		this.reference = reference;
		this.target = target;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The reference must hold a JobFilterHeaderFragment, otherwise this cast throws.
		JobFilterHeaderFragment myOwner = (JobFilterHeaderFragment) reference.get();
		// The fragment behind the reference has been collected, so the click is ignored. The value
		// of which is never checked, so any dialog button applies the filter.
		if (myOwner == null) {
			return;
		}

		JobRepository jobService = myOwner.getJobService();
		jobService.filter = target.filter;
		jobService.reloadJobs(true, null);
	}
}
