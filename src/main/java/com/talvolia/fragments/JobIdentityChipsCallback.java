/*
 * Fills a job row's assignee chip group once personal info for the assignees arrives. Inside
 * runIfActive it checks that the activity is still referenced and that the holder still shows the
 * same job. It then clears the group and adds one chip for each map key that has both personal
 * info and a matching identity. Each chip is labelled with the person's name and tagged with the
 * identity, and the tag scroll is reset to the start afterwards.
 */
package com.talvolia.fragments;

import android.util.LongSparseArray;
import android.view.LayoutInflater;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWHumanIdentity;
import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWPersonalInfo;
import com.google.android.material.chip.Chip;

import app.service.OrganizationService;
import app.ui.BaseFragmentActivity;

import java.util.List;
import java.util.Map;

public final class JobIdentityChipsCallback
  implements OrganizationService.PersonalInfoMapCallback
{
    public final BWJob job;
    public final JobListAdapter.JobViewHolder holder;
    /**
     * Only the keys are used here, as assignee ids; the list values are not read.
     */
    public final Map<Long, List<String>> map;
    public final List<BWHumanIdentity> identities;
    public final JobListAdapter owner;

    @Override
    public void onResult(final LongSparseArray<BWPersonalInfo> infos)
    {
        final BaseFragmentActivity a = owner.activityRef.get();
        if (a == null)
            return;

        a.runIfActive(new Runnable()
        {
            @Override
            public void run()
            {
                BaseFragmentActivity a = owner.activityRef.get();
                if (a == null)
                    return;

                // Guards against recycled holders, so a late result for another job cannot
                // overwrite this row's chips.
                if (job.getId() == holder.job.getId())
                {
                    // Clearing first means chips from a previous binding or an earlier result
                    // never accumulate.
                    holder.assigneeChips.removeAllViews();

                    LayoutInflater layoutInflater = a.getLayoutInflater();
                    // Chip order follows the map's key iteration order.
                    for (long assignee : map.keySet())
                    {
                        BWPersonalInfo e = infos.get(assignee);
                        // An assignee with no returned personal info gets no chip.
                        if (e == null)
                            continue;

                        BWHumanIdentity identity = null;
                        // A linear search for each assignee; the first identity with a matching id
                        // is used.
                        for (BWHumanIdentity id : identities)
                            if (id.getId() == assignee)
                            {
                                identity = id;
                                break;
                            }

                        if (identity == null)
                            continue;

                        // Inflated without a parent and then added to the group, so the group
                        // supplies the layout parameters.
                        Chip newChip = (Chip) layoutInflater
                          .inflate(R.layout.identity_chip, null, false);
                        newChip.setText(e.getNameString(a));
                        newChip.setTag(identity);
                        holder.assigneeChips.addView(newChip);
                    }

                    // Returns the scroll to its start so the rebuilt chips are shown from the
                    // first one.
                    holder.tagScroll.scrollTo(0, 0);
                }
            }
        });
    }

    /**
     * On failure, any existing chips stay as they are.
     */
    @Override
    public void onFailure()
    {

    }

    public JobIdentityChipsCallback(JobListAdapter owner, BWJob job, JobListAdapter.JobViewHolder holder,
      Map<Long, List<String>> map,
      List<BWHumanIdentity> identities)
    {
        this.owner = owner;
        this.job = job;
        this.holder = holder;
        this.map = map;
        this.identities = identities;
    }
}
