/*
 * Shows the links of one job as a list of labeled rows inside linksLayout, and sets up a child
 * item that can act as a "create child job" button. setupViews finds the views and registers a
 * JobLinksReceiver for three broadcast actions. The receiver stays registered until onDestroy.
 * showLinks then reads the job from the job service and stores its id and org id in fields. For
 * each link that has a linked job, it adds a label TextView and a compact JobListAdapter row.
 */
package com.talvolia.fragments;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobLink;

import app.core.TypefaceCache;
import app.service.ServiceFactory;
import app.ui.BaseFragmentActivity;
import app.ui2.BaseFragment;
import app.ui2.JobLinksReceiver;

import compat.DrawableLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import broadcast.BroadcastHelper;

public class JobLinksFragment extends BaseFragment
{
	public final static int DEFAULT_VALUE = 0;

	public InfoItemTextFragment childFragment;
	public androidx.appcompat.app.AlertDialog dialog2;

	public JobLinksReceiver jobReceiver;
	/**
	 * DEFAULT_VALUE - 1 gives -1 for jobId and orgId until showLinks stores the values of a found
	 * job.
	 */
	public int jobId = DEFAULT_VALUE - 1;
	public int orgId = DEFAULT_VALUE - 1;

	public LinearLayout linksLayout;

	@Override
	public int getLayoutId()
	{
		return R.layout.fragment_job_links;
	}

	@Override
	public void setupViews(@NonNull final ServiceFactory serviceFactory, @NonNull final View rootView)
	{
		linksLayout = (LinearLayout) rootView.findViewById(R.id.links_linear_layout);
		childFragment = (InfoItemTextFragment) getChildFragmentManager().findFragmentById(R.id.add_job_child_fragment);

		final Context context = getContext();
		if(context != null)
		{
			final BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(context);
			// A receiver left from an earlier setupViews is unregistered first, so only one
			// JobLinksReceiver is registered for these actions at a time.
			if(jobReceiver != null)
				broadcastHelper.unregisterReceiver(jobReceiver);
			jobReceiver = new JobLinksReceiver(this);
			final IntentFilter filter = new IntentFilter();
			filter.addAction("InfoItemTextFragmentAction");
			filter.addAction("com.talvolia.broadcast.JOB_CREATED");
			filter.addAction("com.talvolia.broadcast.JOB_UPDATED");
			broadcastHelper.registerReceiver(jobReceiver, filter);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		// A dialog still showing is closed on pause.
		if(dialog2 != null && dialog2.isShowing())
			dialog2.dismiss();

		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		final Context context = getContext();
		if(context != null)
		{
			final BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(context);
			// The field is cleared after unregistering, so a second onDestroy or a later
			// setupViews does not unregister the same receiver again.
			if(jobReceiver != null)
			{
				broadcastHelper.unregisterReceiver(jobReceiver);
				jobReceiver = null;
			}
		}
		super.onDestroy();
	}

	public void showLinks(final int jobId)
	{
		// The layout is made visible and emptied first, so a repeated call never stacks rows. Each
		// early return below hides the layout again.
		linksLayout.setVisibility(View.VISIBLE);
		linksLayout.removeAllViews();

		BWJob parentJob = getJobService().getJob(jobId);
		if(parentJob == null)
		{
			linksLayout.setVisibility(View.GONE);
			return;
		}
		// The child item becomes a button only when the job allows editing its linked jobs.
		// Otherwise it gets empty text and no click style.
		boolean canAddChild = parentJob.canEditLinkedJobs(getContext());
		childFragment.configure(canAddChild ? getString(R.string.Create_Child_Job) : "", 6267261,
		   canAddChild ? InfoItemTextFragment.ClickStyle._button_ : InfoItemTextFragment.ClickStyle._none_);
		// The fields are set only for a job that was found, and before the empty-links check, so
		// they hold this job even when no links are drawn.
		this.jobId = jobId;
		orgId = parentJob.getOrgId();

		List<BWJobLink> links = parentJob.getLinks();
		if(links.isEmpty())
		{
			linksLayout.setVisibility(View.GONE);
			return;
		}
		BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
		// With no activity the method returns and leaves the layout visible but empty.
		if(activity == null)
			return;

		Typeface typeface = TypefaceCache.getTypeface(activity, "fonts/Lato-Bold.ttf");
		int color = DrawableLoader.getColor(activity, R.color.dark_gray);

		ArrayList<BWJob> linkedJobs = new ArrayList<>();
		HashSet<Integer> skippedPositions = new HashSet<>();
		// The loop walks backward and inserts at index 0, so linkedJobs keeps link order.
		// Positions of links with no linked job are remembered so the second loop can skip them.
		for(int linkedPosition = links.size() - 1; linkedPosition >= 0; linkedPosition--)
		{
			BWJobLink link = links.get(linkedPosition);
			BWJob linkedJob = link.getLinkedJob();
			if(linkedJob != null)
				linkedJobs.add(0, linkedJob);
			else
			{
				skippedPositions.add(linkedPosition);
			}
		}

		// linked jobs are rendered through a compact job list adapter.
		JobListAdapter.Builder builder = new JobListAdapter.Builder(activity, linkedJobs);
		builder.compact = true;
		JobListAdapter adapter = new JobListAdapter(builder);

		// linkedPosition is the adapter row and falls behind position once per skipped link.
		// Example: links A, B(no job), C give linkedJobs [A, C]. Position 1 is skipped and
		// linkedPosition goes back to 0, so position 2 uses row 1.
		for(int position = 0, linkedPosition = 0; position < links.size(); position++, linkedPosition++)
		{
			if(skippedPositions.contains(position))
			{
				linkedPosition--; // links without a linked job have no adapter row
				continue;
			}
			BWJobLink link = links.get(position);

			TextView linkTypeView = new TextView(activity);
			switch(link.getType())
			{
				case parent:
					linkTypeView.setText(getString(R.string.Parent));
					break;
				case child:
					linkTypeView.setText(getString(R.string.Child));
					break;
				case contains:
					linkTypeView.setText(getString(R.string.ContainedBy));
					break;
				case isContained:
					linkTypeView.setText(getString(R.string.Contains));
					break;
				case blocks:
					linkTypeView.setText(getString(R.string.BlockedBy));
					break;
				case isBlocked:
					linkTypeView.setText(getString(R.string.Blocks));
					break;
				case relates:
					linkTypeView.setText(getString(R.string.Relates));
					break;
				case duplicates:
					linkTypeView.setText(getString(R.string.Duplicates));
					break;
				// Any other link type keeps an empty label.
				default:
					break;
			}

			linkTypeView.setTypeface(typeface);
			linkTypeView.setTextColor(color);
			linksLayout.addView(linkTypeView);
			// The cast relies on addView having given the view the parent's default LinearLayout
			// params. Read before addView, the params would be null. The margins are in pixels.
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) linkTypeView.getLayoutParams();
			params.setMargins(0, 4, 0, 4);

			// Passing null as the convertView makes the adapter build a fresh row view for every
			// link.
			View v = adapter.getView(linkedPosition, null, linksLayout);
			linksLayout.addView(v);
		}
	}
}
