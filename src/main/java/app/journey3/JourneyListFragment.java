/*
 * Shows the journeys from JourneysViewModel in a RecyclerView with pull-to-refresh and an
 * empty-state view. setupViews wires the views, observes viewModel.journeys and starts the first
 * load; the swipe listener calls loadJourneys again. The observer toggles between the list and the
 * empty view on each emitted list. loadJourneys fetches fences directly when the manager already
 * has a collection id, or looks up geofence collections first. Its result callback only stops the
 * refresh spinner and reports failure on the UI thread.
 */
package app.journey3;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aware360.iDriveAware.R;
import com.talvolia.view.NoResultsView;
import com.mivaren.context.FleetManager;

import java.util.List;

import app.core.BottomSpacingDecoration;
import app.journey.CollectionLookupHandler;
import app.journey.JourneyManager;
import app.journey.JourneyRefreshCallback;
import app.journey2.JourneyAdapter;
import app.map.delegate.MapPointUtils;
import app.service.ServiceFactory;
import app.ui2.BaseFragment;
import viewmodel.JourneysViewModel;

public class JourneyListFragment extends BaseFragment {
    /**
     * Used both as adapter position 0 and as a visibility value; View.VISIBLE is 0, so
     * setVisibility(DEFAULT_INDEX) shows a view.
     */
    public static final int DEFAULT_INDEX = 0;
    public NoResultsView noResultsView;
    public JourneysViewModel viewModel;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefresh;

    /**
     * Only onAddFinished adds behaviour: when the item that finished its add animation sits at
     * position 0, the list scrolls to the top so a newly inserted first journey is visible. The
     * other overrides just delegate.
     */
    public final class JourneyItemAnimator extends DefaultItemAnimator {
        @Override
        public void onAddFinished(RecyclerView.ViewHolder holder) {
            super.onAddFinished(holder);
            if (holder.getAdapterPosition() == JourneyListFragment.DEFAULT_INDEX) {
                JourneyListFragment.this.recyclerView.scrollToPosition(0);
            }
        }

        @Override
        public void onAddStarting(RecyclerView.ViewHolder holder) {
            super.onAddStarting(holder);
        }

        @Override
        public void onRemoveFinished(RecyclerView.ViewHolder holder) {
            super.onRemoveFinished(holder);
        }

        @Override
        public void onRemoveStarting(RecyclerView.ViewHolder holder) {
            super.onRemoveStarting(holder);
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_journeys;
    }

    @Override
    public final void setupViews(ServiceFactory serviceFactory, View view) {
        this.noResultsView = (NoResultsView) view.findViewById(R.id.no_results_view);
        // The empty view starts hidden until the first list emission decides which view to show.
        this.noResultsView.setVisibility(View.GONE);
        this.noResultsView.setText(getString(R.string.no_journeys));
        this.viewModel = new ViewModelProvider(this).get(JourneysViewModel.class);
        this.swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        this.swipeRefresh.setColorSchemeResources(R.color.accent1);
        // A pull calls loadJourneys, whose result callback clears the spinner whether the load
        // succeeds or fails.
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                JourneyListFragment.this.loadJourneys();
            }
        });
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        getActivity();
        // False keeps items in normal order.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        RecyclerView recyclerView = this.recyclerView;
        // Converts 8dp to pixels for the bottom spacing; at density 2.0 this gives 16 px, and the
        // cast truncates any fraction.
        recyclerView.addItemDecoration(new BottomSpacingDecoration((int) (getResources().getDisplayMetrics().density * 8.0f)));
        this.recyclerView.setItemAnimator(new JourneyItemAnimator());
        this.recyclerView.setAdapter(new JourneyAdapter());
        this.recyclerView.setHasFixedSize(false);
        // Passing the fragment as the lifecycle owner delivers updates only while it is active and
        // removes the observer when it is destroyed.
        this.viewModel.journeys.observe(this, new Observer() {
            @Override
            public final void onChanged(Object obj) {
                List list = (List) obj;
                ListAdapter adapter = (JourneyAdapter) JourneyListFragment.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.submitList(list);
                    // submitList runs first, so an empty or null emission also clears the adapter
                    // before the empty view replaces the list.
                    if (list == null || list.isEmpty()) {
                        JourneyListFragment.this.noResultsView.setVisibility(JourneyListFragment.DEFAULT_INDEX);
                        JourneyListFragment.this.recyclerView.setVisibility(View.GONE);
                        return;
                    }
                    JourneyListFragment.this.noResultsView.setVisibility(View.GONE);
                    JourneyListFragment.this.recyclerView.setVisibility(JourneyListFragment.DEFAULT_INDEX);
                }
            }
        });
        // Initial load. The observer is registered just before it, so it receives whatever the
        // view model emits.
        loadJourneys();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Loads the journeys, fetching the geofence collections first when they are
     * not loaded yet; stops the refresh indicator when done.
     */
    public final void loadJourneys() {
        JourneysViewModel viewModel = this.viewModel;
        Context context = getContext();
        // onResult may run off the main thread, so the work is posted through runOnUiThreadSafe.
        // The getContext check skips it if the fragment has been detached by then.
        JourneyManager.ResultCallback callback = new JourneyManager.ResultCallback() {
            @Override
            public final void onResult(final boolean success) {
                JourneyListFragment.this.runOnUiThreadSafe(new Runnable() {
                    @Override
                    public final void run() {
                        Context context = JourneyListFragment.this.getContext();
                        if (context == null) {
                            return;
                        }
                        JourneyListFragment.this.swipeRefresh.setRefreshing(false);
                        if (!success) {
                            MapPointUtils.showError(context);
                        }
                    }
                });
            }
        };
        JourneyManager journeyManager = viewModel.journeyManager;
        // A non-null collectionId means the collection is already known, so fences can be fetched
        // at once.
        if (journeyManager.collectionId != null) {
            journeyManager.fetchFences(callback);
        } else {
            // The same result callback is handed on through the refresh callback, so the spinner
            // and error handling are also reached on the lookup path.
            JourneyRefreshCallback refreshCallback = new JourneyRefreshCallback(journeyManager, callback);
            FleetManager.GetGeoFenceCollections(1, 10, new CollectionLookupHandler(journeyManager, context, refreshCallback));
        }
    }
}
