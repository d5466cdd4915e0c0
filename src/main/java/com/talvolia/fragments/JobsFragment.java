/*
 * Fragment that shows either a paged, searchable job list or a single job, chosen by the KeyJobId
 * argument: a value above zero locks the screen to that one job. setupViews builds the adapter, a
 * search header and a progress footer, registers a JobListReceiver2 for job broadcasts and starts
 * a load. loadJobs asks the JobRepository to reload, and showJobs copies the repository's jobs
 * into the adapter and toggles the empty notice and search views. In single-job mode loadJobs,
 * setFooterLoading and setListRefreshing return early. The receiver is registered in setupViews
 * and released in onDestroy.
 */
package com.talvolia.fragments;

import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobFilter;
import com.talvolia.view.NoResultsView;
import com.google.android.material.textfield.TextInputLayout;
import com.mivaren.context.Job;

import app.ui.BaseFragmentActivity;
import app.ui2.BaseFragment;
import app.ui2.JobListReceiver2;

import compat.DrawableLoader;
import broadcast.BroadcastHelper;

import java.util.ArrayList;
import java.util.List;

import app.service.JobRepository;
import app.service.ServiceFactory;

public class JobsFragment extends BaseFragment {

    static public final int NO_ID                           = 0;

    /**
     * Id read from the KeyJobId argument, -1 when absent; any value above zero selects single-job
     * mode, while zero or less means the full list.
     */
    public int jobId;

    // views
    public SwipeRefreshLayout refreshLayout;
    public ListView listView;
    public TextInputLayout searchLayout;

    public NoResultsView noResultsView;

    // footer
    public ProgressBar progressBar;

    /**
     * True from setupViews until showJobs shows its first result; a non-empty first list then
     * jumps past the search header, and an empty one just clears the flag.
     */
    public boolean initialLoad;

    public JobListAdapter adapter;

    // jobs state
    public JobListReceiver2 jobsReceiver;

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_jobs;
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onDestroy() {

        // remove jobs receiver
        final FragmentActivity a = getActivity();
        if(a != null) {
            // Unregisters the receiver added in setupViews and nulls the field, so a later
            // setupViews passes its null check and registers a fresh one.
            BroadcastHelper.getInstance(a).unregisterReceiver(jobsReceiver);
            jobsReceiver = null;
        }

        super.onDestroy();
    }

    /**
     * Handed to the list adapter: when the last row shows, the adapter asks this fragment's
     * repository for the next page (the list screen only, not a single job).
     */
    public static final class LoadMoreHandler implements JobListAdapter.LoadMoreListener {
        public final JobsFragment fragment;

        public LoadMoreHandler(JobsFragment fragment) {
            this.fragment = fragment;
        }
    }

    /*
    SETUP
     */

    @Override
    public final void setupViews(ServiceFactory factory, View root) {
        // Display density, used below to turn the computed row height into pixels.
        final float scale = getResources().getDisplayMetrics().density;

        // get the job id from the bundle if there is one
        // if > 0 we need to show a job profile view with whatever job has this id.
        // if > 0 we do not allow list view interaction or paging
        this.jobId = -1;

        final Bundle bundle = getArguments();
        if (bundle != null) {
            // Keeps -1 when the bundle has no KeyJobId entry.
            this.jobId = bundle.getInt("KeyJobId", this.jobId);
        }

        // the job for the single view, if there is one
        final BWJob job = getJobService().getJob(this.jobId);

        // configure the adapter
        JobListAdapter.Builder adapterBuilder = new JobListAdapter.Builder((BaseFragmentActivity) requireActivity(), new ArrayList<>(), new LoadMoreHandler(this));

        // if jobId > 0 turn off swipe to archive
        adapterBuilder.swipeEnabled = this.jobId <= 0;

        this.refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refresh_jobs_swipe);

        // the type is editable unless the job is a file
        boolean typeEnabled = job == null
                || job.getType() != Job.Type.file;
        // Example: a job of Job.Type.file gives false; no job or any other type gives true. The
        // same value is passed to computeRowHeight below so the reserved height matches the row
        // the adapter draws.
        adapterBuilder.typeEnabled = typeEnabled;

        this.adapter = new JobListAdapter(adapterBuilder);

        if (job != null) {
            // Reserves room for one row plus 16: for example a computed height of 120 at density
            // 2.0 gives (120 + 16) * 2 = 272 pixels, truncated to int.
            this.refreshLayout.setMinimumHeight((int) (((this.adapter.computeRowHeight(job, typeEnabled, false)) + 16) * scale));
        }

        this.listView = (ListView) root.findViewById(R.id.list_view_jobs);

        // show list in initial load
        this.initialLoad = true;

        // The search box is a list header, so it takes position 0 and scrolls with the rows; it
        // stays hidden until showJobs reveals it.
        LinearLayout headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.job_search_layout, null);
        this.searchLayout = (TextInputLayout)headerView.findViewById(R.id.textInputLayout);
        this.listView.addHeaderView(headerView);
        this.searchLayout.setVisibility(View.GONE);

        final EditText editText = this.searchLayout.getEditText();
        editText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter submits; other keys and the Enter key-up return false
                // so the field handles them normally.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    FragmentActivity activity = getActivity();
                    if (activity instanceof BaseFragmentActivity)
                        ((BaseFragmentActivity) activity).hideKeyboard();

                    final BWJobFilter filter = getJobService().getFilter();
                    // The query is read from the field before clearFocus below, because losing
                    // focus makes the focus listener empty the text.
                    filter.setQuery(editText.getText().toString());
                    // The changed filter is written back to the service so the reload started
                    // below uses the new query.
                    getJobService().filter = filter;

                    editText.clearFocus();

                    loadJobs();
                    return true;
                }
                return false;
            }
        });
        editText.addTextChangedListener(new EmptyTextWatcher());

        final Drawable drawable = DrawableLoader.getDrawable(requireContext(), R.drawable.ic_clear_black_18dp);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                v.toString();
                // The clear icon appears only while the field has focus.
                searchLayout.setEndIconDrawable(hasFocus ? drawable : null);
                if(!hasFocus) {
                    // On losing focus the list scrolls over 200 ms so position 1, the first row
                    // after the search header, sits at the top, and the field is emptied; the
                    // service filter keeps its last query.
                    listView.smoothScrollToPositionFromTop(1, 0, 200);
                    editText.setText(null);
                }
            }
        });
        this.searchLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Tapping the clear icon only hides the keyboard and drops focus; the focus
                // listener then empties the text and removes the icon.
                FragmentActivity a = getActivity();
                if(a instanceof BaseFragmentActivity)
                    ((BaseFragmentActivity)a).hideKeyboard();

                editText.clearFocus();
            }
        });


        // add footer view for progress
        this.progressBar = new ProgressBar(this.requireContext(), null, android.R.attr.progressBarStyle);
        this.progressBar.setIndeterminate(true);

        // add footer to list view
        this.listView.addFooterView(this.progressBar);
        // The footer stays attached but GONE; setFooterLoading toggles it.
        this.progressBar.setVisibility(View.GONE);

        // setup no results view
        this.noResultsView = root.findViewById(R.id.view_no_results);
        this.noResultsView.setText(getString(R.string.no_jobs));
        this.noResultsView.setVisibility(View.GONE);

        // bind adapter to list view
        this.listView.setAdapter(this.adapter);

        // setup jobs receiver
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.talvolia.broadcast.JOB_UPDATED");
        filter.addAction("com.talvolia.broadcast.JOB_LIST_UPDATE");
        filter.addAction("com.talvolia.broadcast.JOB_LIST_UPDATED");
        filter.addAction("com.talvolia.broadcast.JOB_LIST_MORE_LOAD");
        filter.addAction("com.talvolia.broadcast.JOB_LIST_MORE_LOADED");

        final FragmentActivity a = getActivity();
        // Registered only when none exists, so repeated setupViews calls do not stack receivers
        // for the five job actions above.
        if(a != null && this.jobsReceiver == null) {
            this.jobsReceiver = new JobListReceiver2(this);
            BroadcastHelper.getInstance(a).registerReceiver(this.jobsReceiver, filter);
        }

        // Single-job mode turns off pull to refresh and list touch, and shows the one job at once
        // without starting a load.
        if (this.jobId > 0) {

            // disable load states by placeholder job view
            this.refreshLayout.setEnabled(false);

            // disable list interactions
            this.listView.setEnabled(false);

            showJobs();
        }

        // standard view, enable and allow for loading
        else {

            // add swipe to refresh
            this.refreshLayout.setEnabled(true);
            this.refreshLayout.setColorSchemeResources(R.color.accent1);
            // Pull to refresh calls loadJobs; below, a load already running in the service only
            // shows the spinner instead of starting another.
            this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    loadJobs();
                }
            });

            // show load state or load
            if(getJobService().loading)
                setListRefreshing(true);
            else
                loadJobs();
        }
    }

    /*
    list
     */

    public final void loadJobs() {

        // if there's no list, ignore this request
        if(this.jobId > 0)
            return;

        final JobRepository service = getJobService();
        // Returns quietly when no repository is available.
        if(service == null)
            return;

        // Reload goes through the repository with true as its first argument; success does nothing
        // here, and on failure the error report is posted through runOnUiThreadSafe with this
        // fragment's context.
        service.reloadJobs(true, new JobRepository.JobListCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
                runOnUiThreadSafe(new ContextRunnable(JobsFragment.this));
            }
        });
    }

    public final void showJobs() {

        // Spinner and footer are stopped first, so every later path out of this method leaves them
        // off.
        setListRefreshing(false);
        setFooterLoading(false);

        final JobRepository service = getJobService();
        if(service == null)
            return;

        List<BWJob> jobs;
        // Single-job mode lists at most one job, the one found by id; the list stays empty if the
        // lookup returns null.
        if(this.jobId > 0) {
            jobs = new ArrayList<>();
            final BWJob job = service.getJob(this.jobId);
            if(job != null)
                jobs.add(job);
        } else {
            // Copies under a lock on the repository's list so the loop does not iterate while
            // other code holding the same lock changes it; only jobs with a page above zero are
            // kept.
            synchronized(service.jobs) {
                jobs = new ArrayList<>();
                for(BWJob job : service.jobs) {
                    // only jobs that belong to a loaded page are shown
                    if(job.getPage() > 0)
                        jobs.add(job);
                }
            }
        }

        // show no results view
        if(jobs.size() == 0) {

            setListRefreshing(false);
            setFooterLoading(false);

            // clear adapter
            this.adapter.clear();

            // With no jobs, single-job mode hides both search and the empty notice, while list
            // mode shows search with the no-jobs notice and ends the initial load, so a later
            // non-empty result will not jump past the header.
            if (this.jobId > 0) {
                this.searchLayout.setVisibility(View.GONE);
                this.noResultsView.setVisibility(View.GONE);
            }
            else {
                this.searchLayout.setVisibility(View.VISIBLE);
                this.noResultsView.setVisibility(View.VISIBLE);
                this.initialLoad = false;
            }
            return;
        }

        // hide no results and refresh
        this.refreshLayout.setRefreshing(false);
        this.searchLayout.setEnabled(true);

        // The adapter's contents are replaced wholesale on every call rather than merged.
        this.adapter.clear();
        this.adapter.addAll(jobs);

        if (this.jobId > 0) {
            this.searchLayout.setVisibility(View.GONE);
            this.noResultsView.setVisibility(View.GONE);
        }
        else {
            this.searchLayout.setVisibility(View.VISIBLE);
            this.noResultsView.setVisibility(View.GONE);
            if (this.initialLoad) {
                // On the first non-empty list, selecting position 1 scrolls past the search header
                // at position 0 so the first job is at the top.
                this.listView.setSelection(1);
                this.initialLoad = false;
            }
        }
    }

    /*
    helpers
     */

    public final void setFooterLoading(boolean loading) {

        // In single-job mode the footer and search stay as setupViews left them.
        if(this.jobId > 0)
            return;

        this.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        // Search is disabled while the footer shows loading and enabled again when it stops.
        this.searchLayout.setEnabled(!loading);
    }


    public final void setListRefreshing(boolean refreshing) {

        if(this.jobId > 0)
            return;

        // The pull-to-refresh spinner and search move together: search is off while refreshing.
        this.refreshLayout.setRefreshing(refreshing);
        this.searchLayout.setEnabled(!refreshing);
    }
}
