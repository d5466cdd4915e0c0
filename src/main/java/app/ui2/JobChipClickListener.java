/*
 * Makes the chips in a ChipGroup act as one-shot buttons. A checked chip is unchecked at once, its
 * tag is read as an organisation id, and the job detail screen is opened for that id. The activity
 * comes from a weak reference held by the adapter, so a click after the activity is gone does
 * nothing.
 */
package app.ui2;

import android.content.Intent;
import android.os.Bundle;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.JobDetailActivity;
import com.talvolia.fragments.JobListAdapter;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import app.ui.BaseFragmentActivity;

public final class JobChipClickListener implements ChipGroup.OnCheckedChangeListener {

	public final JobListAdapter fragment;

	@Override
	public final void onCheckedChanged(ChipGroup group, int checkedId) {
		Chip chip = group.findViewById(checkedId);
		// Only a chip that is now checked counts. Any callback that follows from the uncheck below
		// finds no checked chip and returns.
		if(chip != null && chip.isChecked()) {
			// Unchecking straight away lets the same chip fire again on its next tap.
			chip.setChecked(false);
			// A chip with no tag is ignored.
			Integer orgId = (Integer) chip.getTag();
			if(orgId == null) {
				return;
			}
			BaseFragmentActivity activity = fragment.activityRef.get();
			if(activity == null) {
				return;
			}
			final Intent intent = new Intent(activity, JobDetailActivity.class);
			final Bundle b = new Bundle();
			// JobDetailActivity reads the organisation id under the key "KeyOrgId".
			b.putInt("KeyOrgId", orgId);
			intent.putExtras(b);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
		}
	}

	public JobChipClickListener(JobListAdapter fragment) {
		this.fragment = fragment;
	}
}
