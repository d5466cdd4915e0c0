/*
 * Refreshes the job list entries affected by a change to one job. Any entry whose id matches, or
 * that links to the matching job, is replaced in place by the repository's current copy of that
 * entry. An entry the repository no longer has is removed.
 */
package app.ui2;

import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobLink;
import com.talvolia.fragments.JobsFragment;

import java.util.List;

public final class JobListReorderTask implements Runnable {

	public final JobsFragment adapter;
	public final int jobId;

	@Override
	public final void run() {
		// Nothing to do until the fragment has built its adapter.
		if(adapter.adapter == null) return;
		// The count is read again on each pass because removals shrink the list.
		for(int i = 0; i < adapter.adapter.getCount(); i++) {
			final BWJob item = adapter.adapter.getItem(i);
			if(item != null) {
				if(jobId == item.getId()) {
					BWJob orderedJob = adapter.getJobService().getJob(item.getId());
					// The old object is always removed, because the repository may return a
					// different instance.
					adapter.adapter.remove(item);
					if(orderedJob != null) {
						adapter.adapter.insert(orderedJob, i);
					} else {
						// After a removal with nothing inserted, the next entry slides down into
						// index i. Stepping back makes the loop's i++ land on it again: removing
						// index 2 of 5 leaves 4 entries, and the next check is again index 2.
						i--;
					}
					adapter.adapter.notifyDataSetChanged();
				} else {
					final List<BWJobLink> jobLinks = item.getLinks();
					for(BWJobLink jobLink : jobLinks) {
						if(jobId == jobLink.getLinkedJob().getId()) {
							// The entry that holds the link is fetched again, not the linked job,
							// so the parent reflects its linked job's change.
							BWJob orderedJob = adapter.getJobService().getJob(item.getId());
							adapter.adapter.remove(item);
							if(orderedJob != null) {
								adapter.adapter.insert(orderedJob, i);
							} else {
								i--;
							}
							adapter.adapter.notifyDataSetChanged();
							// One matching link is enough; the entry has already been replaced.
							break;
						}
					}
				}
			}
		}
	}

	public JobListReorderTask(JobsFragment adapter, int jobId) {
		this.adapter = adapter;
		this.jobId = jobId;
	}
}
