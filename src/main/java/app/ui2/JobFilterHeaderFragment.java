/*
 * Shows the active job filters as chips above the job list, and opens a JobFilterFragment inside
 * an AlertDialog from the filter button or from any chip. setupViews wires the views, starts a
 * fetch of job templates for the organizations known to the job repository, and sets the enabled
 * state from the repository's loading flag. It then builds the chips from the repository filter
 * and registers a JobListReceiver for job-list broadcasts, which onDestroy unregisters. Closing a
 * chip removes that field from the repository filter and reloads the jobs, and filtersEnabled
 * blocks this while a load is running.
 */
package app.ui2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import app.service.JobRepository;
import app.service.JobTemplateFetchHandler;
import app.service.JobTemplatesListener;
import app.service.ServiceFactory;
import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWJobFilter;
import com.talvolia.datamodel.BWOrganization;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.mivaren.context.FleetManager;
import broadcast.BroadcastHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class JobFilterHeaderFragment extends BaseFragment
{
    public static final int DEFAULT_INDEX = 0;
    public ChipGroup chipGroup;
    public ImageButton filterButton;
    /**
     * Copy of the state last passed to setFiltersEnabled. Close-icon clicks check this flag rather
     * than the chip's own enabled state.
     */
    public boolean filtersEnabled;
    /**
     * Holds the shown dialog. showFilterDialog builds a new dialog only while this is null, so
     * further taps do nothing while it is set.
     */
    public AlertDialog filterDialog;
    /**
     * Registered at most once, in setupViews, and cleared in onDestroy, so calling setupViews
     * again doesn't register a second receiver.
     */
    public JobListReceiver receiver;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void setupViews(ServiceFactory factory, View view)
    {
        chipGroup = (ChipGroup)view.findViewById(R.id.chip_group_filter);
        filterButton = (ImageButton)view.findViewById(R.id.button_filter);
        filterButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showFilterDialog(JobFilterHeaderFragment.this);
            }
        });

        // load job templates of all organizations
        JobRepository jobRepository = getJobService();
        // Fetched templates reach a JobTemplatesListener built on the repository, through the
        // JobTemplateFetchHandler passed to FleetManager.
        JobTemplatesListener templateHandler = new JobTemplatesListener(jobRepository);
        ArrayList<Integer> orgIds = new ArrayList<>();
        // Collects one id per organization. An empty organization list still sends the request,
        // with an empty id list.
        for (BWOrganization organization : jobRepository.service.getOrganizations())
            orgIds.add(Integer.valueOf(organization.getId()));
        FleetManager.GetJobTemplates(orgIds, 1, 100, new JobTemplateFetchHandler(templateHandler));

        // Controls start disabled while the repository is loading, so filters can't be edited
        // mid-load.
        boolean enable = !getJobService().loading;
        setFiltersEnabled(enable);
        // Must run after chipGroup and filterButton are assigned, because chip creation and
        // enabling use both.
        refreshChips();

        FragmentActivity activity = getActivity();
        // With no activity there is no context for BroadcastHelper, so no receiver is registered
        // on this pass.
        if (activity != null)
        {
            if (receiver == null)
            {
                IntentFilter intentFilter = new IntentFilter();
                // Covers the start and the completion of both a full job-list update and a load of
                // more jobs. The receiver gets this fragment so it can react to each of them.
                intentFilter.addAction("com.talvolia.broadcast.JOB_LIST_UPDATE");
                intentFilter.addAction("com.talvolia.broadcast.JOB_LIST_UPDATED");
                intentFilter.addAction("com.talvolia.broadcast.JOB_LIST_MORE_LOAD");
                intentFilter.addAction("com.talvolia.broadcast.JOB_LIST_MORE_LOADED");
                receiver = new JobListReceiver(this);
                BroadcastHelper.getInstance(activity).registerReceiver(receiver, intentFilter);
            }
        }
    }

    @Override
    public void onDestroy()
    {
        FragmentActivity activity = getActivity();
        if (activity != null)
        {
            // Unregisters only while an activity is available. Clearing receiver lets a later
            // setupViews register a fresh one.
            BroadcastHelper.getInstance(activity).unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    public static void showFilterDialog(JobFilterHeaderFragment fragment)
    {
        if (fragment.filterDialog == null)
        {
            // The filter fragment is added without a container so that it inflates its view, and
            // that view is then placed in the dialog.
            JobFilterFragment jobFilterFragment = new JobFilterFragment();
            // Both dialog listeners get this weak reference along with the fragment itself.
            WeakReference<JobFilterHeaderFragment> weakRef = new WeakReference<>(fragment);

            // show filter fragment in dialog box
            FragmentManager childFragmentManager = fragment.getChildFragmentManager();
            FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
            fragmentTransaction.add(jobFilterFragment, null);
            fragmentTransaction.commit();
            // Runs the commit now, so that jobFilterFragment.getView() below returns the inflated
            // view instead of null.
            childFragmentManager.executePendingTransactions();

            View view = jobFilterFragment.getView();
            // If the child produced no view, no dialog is built and filterDialog stays null, so
            // the next tap tries again.
            if (view != null)
            {
                // adjust dialog size to 80% of screen height
                view.getViewTreeObserver().addOnGlobalLayoutListener(new JobFilterLayoutListener(fragment, view));

                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext());
                builder.setTitle(fragment.getString(R.string.job_filters));
                builder.setView(view);
                builder.setCancelable(true);
                builder.setPositiveButton(fragment.getString(R.string.apply), new DialogClickListener(fragment, weakRef, jobFilterFragment));
                // show() both creates and displays the dialog. Keeping the result lets the null
                // check above see that a dialog is open.
                fragment.filterDialog = builder.show();
                // Set after show() because it needs the created dialog. It gets the same fragment
                // and weak reference as the apply button.
                fragment.filterDialog.setOnDismissListener(new JobFilterDismissListener(fragment, weakRef, jobFilterFragment));
            }
        }
    }

    /**
     * Inflates one chip into chipGroup without attaching it during inflation, then adds it
     * explicitly. Tapping the chip opens the filter dialog. The update field gets no close icon,
     * so it can be changed only from the dialog; every other field can be removed from its close
     * icon.
     */
    public void addFilterChip(LayoutInflater inflater, final BWJobFilter.FilterField field, String filterText, boolean isEnabled)
    {
        final Chip chip = (Chip)inflater.inflate(R.layout.job_filter_chip, chipGroup, false);
        chip.setText(filterText);
        chipGroup.addView(chip);
        chip.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showFilterDialog(JobFilterHeaderFragment.this);
            }
        });
        if (field == BWJobFilter.FilterField.update)
        {
            chip.setCloseIconVisible(false);
            chip.setOnCloseIconClickListener(null);
        }
        else
        {
            chip.setCloseIconVisible(true);
            chip.setOnCloseIconClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (!filtersEnabled)
                        // loading job list, ignore clicks
                        return;

                    // remove filter from chip list
                    chipGroup.removeView(chip);
                    JobRepository jobRepository = getJobService();
                    // Reads the repository filter, drops this chip's field, stores the filter back
                    // and reloads. The chip leaves the group before the reload starts, so the view
                    // changes at once.
                    BWJobFilter jobFilter = jobRepository.getFilter();
                    jobFilter.removeFilterField(field);
                    jobRepository.filter = jobFilter;
                    jobRepository.reloadJobs(true, null);
                }
            });
        }
        // Applied last, so the new chip's state matches the loading state that refreshChips passed
        // in.
        chip.setEnabled(isEnabled);
    }

    /**
     * Walks every current child of chipGroup, which covers the chips refreshChips last added.
     * Chips added later take their state from addFilterChip's isEnabled instead.
     */
    public void setFiltersEnabled(boolean enabled)
    {
        // enable chips and button
        for (int i = 0; i < chipGroup.getChildCount(); i++)
        {
            View child = chipGroup.getChildAt(i);
            child.setEnabled(enabled);
        }
        filterButton.setEnabled(enabled);
        filtersEnabled = enabled;
    }

    /**
     * Clears the group, then rebuilds the chips in a fixed order: query, update, hierarchies,
     * priorities, progresses, templates. getFilterStrings returns texts keyed by each
     * FilterField's ordinal, and a field with no entry gets no chip. Example: if only priorities
     * and query have text, the group holds the query chip first and the priorities chip second.
     * Each chip starts disabled while the repository is loading.
     */
    public void refreshChips()
    {
        JobRepository jobRepository = getJobService();
        boolean loading = jobRepository.loading;
        chipGroup.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        SparseArray<String> filters = jobRepository.getFilter().getFilterStrings(getContext(), false);

        BWJobFilter.FilterField key = BWJobFilter.FilterField.query;
        String filterText = filters.get(key.ordinal());
        if (filterText != null)
            addFilterChip(inflater, key, filterText, !loading);

        key = BWJobFilter.FilterField.update;
        filterText = filters.get(key.ordinal());
        if (filterText != null)
            addFilterChip(inflater, key, filterText, !loading);

        key = BWJobFilter.FilterField.hierarchies;
        filterText = filters.get(key.ordinal());
        if (filterText != null)
            addFilterChip(inflater, key, filterText, !loading);

        key = BWJobFilter.FilterField.priorities;
        filterText = filters.get(key.ordinal());
        if (filterText != null)
            addFilterChip(inflater, key, filterText, !loading);

        key = BWJobFilter.FilterField.progresses;
        filterText = filters.get(key.ordinal());
        if (filterText != null)
            addFilterChip(inflater, key, filterText, !loading);

        key = BWJobFilter.FilterField.templates;
        filterText = filters.get(key.ordinal());
        if (filterText != null)
            addFilterChip(inflater, key, filterText, !loading);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_job_filter_header;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }
}
