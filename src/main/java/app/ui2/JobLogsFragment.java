/*
 * A screen that lists job logs in a vertical RecyclerView, with pull-to-refresh and an empty-state
 * panel. setupViews binds the views and starts the first load. loadJobLogs shows the spinner and
 * calls FleetManager.GetJobLogs with the ids of all the repository's organizations. The reply goes
 * to a JobLogQueryHandler that reaches this fragment only through a WeakFragmentCallback.
 * showJobLogs and showEmptyState end the refresh and choose between the list and the empty panel.
 */
package app.ui2;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.TypefaceCache;
import app.service.JobLogQueryHandler;
import app.service.JobRepository;
import app.service.ServiceFactory;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWJobLog;
import com.talvolia.datamodel.BWOrganization;
import com.mivaren.context.FleetManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class JobLogsFragment extends BaseFragment {

    public static final int NO_FLAG = 0;

    /**
     * These views are assigned in setupViews. They must be set before loadJobLogs, showJobLogs or
     * showEmptyState run, because each of those uses them without a null check.
     */
    public View view;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public LinearLayout emptyLayout;

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_job_logs;
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void setupViews(ServiceFactory services, View v) {

        this.view = v;

        this.refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.refresh_swipe);

        this.recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager;

        layoutManager = new LinearLayoutManager(this.getActivity(), RecyclerView.VERTICAL, false);

        this.recyclerView.setLayoutManager(layoutManager);
        // showJobLogs casts the adapter back to JobLogAdapter, so the adapter set here must stay
        // of that type.
        this.recyclerView.setAdapter(new JobLogAdapter());

        this.emptyLayout = (LinearLayout) v.findViewById(R.id.linear_layout_empty);

        Typeface boldTypeface = TypefaceCache.getTypeface(this.getActivity(), "fonts/Lato-Regular.ttf");

        ImageView imageViewEmpty = (ImageView) v.findViewById(R.id.image_view_empty);

        // The empty-state image is the theme service's logo drawable.
        imageViewEmpty.setImageDrawable(this.getThemeService().logoDrawable);

        TextView textViewEmpty = (TextView) v.findViewById(R.id.text_view_empty);

        textViewEmpty.setTypeface(boldTypeface);
        textViewEmpty.setText(this.getResources().getString(R.string.job_log_empty));

        this.refreshLayout.setEnabled(true);
        this.refreshLayout.setColorSchemeResources(R.color.accent1);
        this.refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public final void onRefresh() {
                        loadJobLogs();
                    }
                }
        );
        // The first load starts as soon as the views are bound. Later loads come from the
        // swipe-to-refresh gesture.
        this.loadJobLogs();
    }

    public final void loadJobLogs() {

        JobRepository jobRepository;

        jobRepository = this.getJobService();

        // Shows the list and hides the empty panel up front, so a reload started from the empty
        // state shows the spinner over the list.
        this.refreshLayout.setRefreshing(true);
        this.recyclerView.setVisibility(View.VISIBLE);
        this.emptyLayout.setVisibility(View.GONE);

        if (jobRepository != null) {

            WeakReference<JobLogsFragment> weakReference;
            JobRepository.JobSelectionListener listener;
            ArrayList<Integer> orgs;

            // The query callback holds the fragment only weakly, so a pending request does not
            // keep a closed screen in memory.
            weakReference = new WeakReference<>(this);

            listener = new WeakFragmentCallback(weakReference);

            orgs = new ArrayList<>();

            // Collects every organization id from the repository's service. If there are none, an
            // empty id list is still sent.
            for (BWOrganization item : jobRepository.service.getOrganizations()) {
                orgs.add(Integer.valueOf(item.getId()));
            }

            // Sends the organization ids, an empty second list, and 1 and 50 as the remaining
            // arguments. The results arrive later through JobLogQueryHandler.
            FleetManager.GetJobLogs(orgs, new ArrayList<>(), 1, 50, new JobLogQueryHandler(listener));

        } else {
            // Without a job repository nothing is queried, and the empty panel is shown at once on
            // the current thread.
            this.showEmptyState(false);
        }
    }

    public final void showJobLogs(List<BWJobLog> logs) {

        // A null list leaves the adapter's current contents in place. The spinner still stops and
        // the list stays visible.
        if (logs != null) {

            JobLogAdapter adapter;

            adapter = (JobLogAdapter) this.recyclerView.getAdapter();

            adapter.submitList(logs);
        }

        this.refreshLayout.setRefreshing(false);
        this.recyclerView.setVisibility(View.VISIBLE);
        this.emptyLayout.setVisibility(View.GONE);
    }

    public final void showEmptyState(boolean async) {

        // With async true, the view changes are posted through runOnUiThreadSafe for callers that
        // are off the main thread. Otherwise they run directly, which requires the caller to be on
        // the main thread already.
        if (async) {

            this.runOnUiThreadSafe(new Runnable() {
                @Override
                public final void run() {

                    refreshLayout.setRefreshing(false);
                    recyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            });

        } else {

            this.refreshLayout.setRefreshing(false);
            this.recyclerView.setVisibility(View.GONE);
            this.emptyLayout.setVisibility(View.VISIBLE);
        }
    }
}
