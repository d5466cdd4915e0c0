/*
 * Lists trips as cards, or a single trip when a KEY_TRIP_ID argument is given, and keeps them
 * current from several sources: a full load on each resume, a pull-to-refresh that syncs through
 * TripService, a TripWatcher placed in the service's listeners map, and a TRIP_UPDATE broadcast
 * receiver. setupViews builds the views, adapter, watcher and receiver; onDestroy removes the
 * receiver and watcher again. Loads start with showLoading and end in showTripsOrEmpty, which
 * posts either showTrips or showNoTrips to the UI thread.
 */
package app.ui2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWTrip;
import com.google.android.gms.maps.SupportMapFragment;
import com.mivaren.context.ActivityManager;

import app.core.Config;
import app.core.DriveMonitor;
import app.core.Executors;
import app.core.TypefaceCache;
import app.service.ManualDrivesMarkerTask;
import app.service.TripService;
import app.service.ServiceFactory;
import app.service.ThemeManager;
import app.ui.BaseFragmentActivity;
import broadcast.BroadcastHelper;
import app.widget.TripHeaderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class TripsFragment extends BaseFragment {

    // ------------------------------------------------------------------------
    // Stored Fields
    // ------------------------------------------------------------------------

    public ListView tripList;
    public SwipeRefreshLayout refreshLayout;
    public LinearLayout noTripLayout;
    public TripCardAdapter tripAdapter;
    public TripHeaderView headerView;
    /**
     * True only in list mode under manual drive mode; it decides whether the start-monitoring
     * button is shown.
     */
    public boolean monitoringEnabled = false;
    public Button startMonitoringButton;

    // this used to limit displayed tripdata on eventlist
    public String tripId;

    /**
     * Created once per fragment instance and kept so onDestroy can remove the same watcher from
     * the service.
     */
    public TripService.TripWatcher tripListener;

    // ------------------------------------------------------------------------
    // BaseFragment Implementation
    // ------------------------------------------------------------------------

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_trips;
    }

    @Override
    public final void setupViews(ServiceFactory provider, View rootView) {
        final ThemeManager theme = getThemeService();

        Context context = getContext();
        Bundle args = getArguments();
        // A null tripId means list mode; a trip id switches the screen to that one trip.
        tripId = args != null ? args.getString("KEY_TRIP_ID", null) : null;

        // -1 when no event id is given; it is only passed on to the adapter.
        long eventId = args != null ? args.getLong("KEY_EVENT_ID", -1L) : -1L;

        boolean displayingSingleTrip = tripId != null;

        final TripService trips = getScheduleService();

        // The null check keeps a repeated setupViews from creating and registering a second
        // watcher.
        if (tripListener == null) {
            TripService.TripWatcher watcher = new TripService.TripWatcher() {

                @Override
                public void onTripUpdated(BWTrip trip) {
                    // Updates arriving while the fragment is not resumed are dropped; onResume
                    // reloads the whole list, which picks them up.
                    if (!isResumed()) {
                        return;
                    }

                    // In list mode every trip is applied; on the single-trip screen only the trip
                    // whose id string equals tripId.
                    if (tripId == null || tripId.equals(trip.getId().toString())) {
                        runOnUiThreadSafe(() -> {
                            new TripListUpdateRunnable(TripsFragment.this, trip).run();
                        });
                    }
                }

                @Override
                public void onActivityRemoved(UUID activityID) {
                    runOnUiThreadSafe(() -> {
                        // Removal checks isResumed on the UI thread, then searches the adapter and
                        // removes only the first card whose id equals the removed activity id.
                        if (!isResumed()) {
                            return;
                        }

                        int listSize = tripAdapter.getCount();
                        for (int i = 0; i < listSize; i++) {
                            if (tripAdapter.getItem(i).getId().equals(activityID)) {
                                tripAdapter.remove(tripAdapter.getItem(i));
                                tripAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    });
                }
            };
            tripListener = watcher;

            // register the watcher with the schedule service
            synchronized (trips) {
                // Registration locks the service object, the same lock onDestroy takes to remove
                // the watcher; when the map is null the watcher stays unregistered but
                // tripListener is still set, so no later setup retries.
                HashMap<UUID, TripService.TripWatcher> watchers = trips.listeners;
                if (watchers != null) {
                    watchers.put(watcher.listenerId, watcher);
                }
            }
        }

        // Monitoring is offered only in list mode and only when the current drive mode is manual.
        monitoringEnabled = !displayingSingleTrip && DriveMonitor.isManualMode(DriveMonitor.currentMode(context));

        startMonitoringButton = (Button) rootView.findViewById(R.id.start_monitoring_button);
        if (monitoringEnabled) {
            theme.styleButton(startMonitoringButton);
            startMonitoringButton.setOnClickListener(button -> {
                // Starts a manual trip, then calls ActiveManualDrives, and confirms with a toast
                // posted to the UI thread.
                ActivityManager.StartManualTrip();
                ActivityManager.ActiveManualDrives();

                runOnUiThreadSafe(() -> Toast.makeText(getActivity(), getResources().getString(R.string.successfully_start_drive), Toast.LENGTH_LONG).show());
            });
        }

        tripList = (ListView) rootView.findViewById(R.id.list_view_trips);
        tripList.setItemsCanFocus(false);
        ArrayList<BWTrip> tripsArray = new ArrayList<>();
        // The adapter starts empty and is filled by showTrips; the single-trip flag is passed for
        // two adapter settings, together with the event id.
        tripAdapter = new TripCardAdapter((BaseFragmentActivity) getActivity(), tripsArray, tripList,
                displayingSingleTrip, displayingSingleTrip, eventId);
        tripList.setAdapter(tripAdapter);

        // The header is added only in list mode, with monitoring on, on duty and the
        // SCORE_MIVAREN score type.
        if (!displayingSingleTrip) {
            if (getTripsService().session.shouldMonitor() && getSessionService().isOnDuty() &&
                    Config.getScoreType(context) == Config.ScoreType.SCORE_MIVAREN) {
                headerView = new TripHeaderView(context);
                tripList.addHeaderView(headerView);
                headerView.refresh();
            }
        }

        // hook up swoopie fresh to down tracker, if they pull down then refresh trips
        // display loading indicator
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_trips_swipe);
        refreshLayout.setColorSchemeResources(R.color.accent1);
        // A pull refreshes the header if present, syncs trips, and reloads for the current tripId
        // whether the sync succeeds or fails, so the refresh indicator is cleared by the reloaded
        // result.
        refreshLayout.setOnRefreshListener(() -> {
            if(headerView != null) {
                headerView.refresh();
            }
            trips.syncTrips(new TripService.TripActionCallback() {
                @Override
                public void onError(String errorDescription) {
                    runOnUiThreadSafe(() -> loadTrips(tripId));
                }

                @Override
                public void onSuccess() {
                    runOnUiThreadSafe(() -> loadTrips(tripId));
                }
            });
        });

        // Pull to refresh is turned off on the single-trip screen.
        refreshLayout.setEnabled(!displayingSingleTrip);

        // hook up and setup the no trips layout
        noTripLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_no_trip);
        Typeface curr_regular = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");

        ImageView logo = (ImageView) rootView.findViewById(R.id.image_view_no_trip);
        logo.setImageDrawable(theme.logoDrawable);

        TextView text = (TextView) rootView.findViewById(R.id.text_view_no_trip);
        text.setTypeface(curr_regular);
        text.setText(getResources().getString(R.string.no_new_trips));

        // register for trip update events
        IntentFilter filter = new IntentFilter();
        // The receiver is registered only when an activity is attached; onDestroy unregisters it
        // under the same condition.
        filter.addAction("com.talvolia.broadcast.TRIP_UPDATE");
        FragmentActivity activity = getActivity();

        if (activity != null) {
            BroadcastHelper.getInstance(activity).registerReceiver(tripUpdateReceiver, filter);
        }
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public final void onDestroy() {
        // remove the receiver for trip update broadcasts
        FragmentActivity activity = getActivity();

        if (activity != null) {
            BroadcastHelper.getInstance(activity).unregisterReceiver(tripUpdateReceiver);
        }

        // The watcher is removed by its listenerId under the same service lock used to register
        // it.
        if (tripListener != null) {
            TripService schedules = getScheduleService();
            TripService.TripWatcher listener = tripListener;
            synchronized (schedules) {
                if (listener != null) {
                    HashMap<UUID, TripService.TripWatcher> watchers = schedules.listeners;
                    if (watchers != null) {
                        watchers.remove(listener.listenerId);
                    }
                }
            }
        }

        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // show a loading indicator here and set the UI callback
        String tripId = this.tripId;
        // Each resume reloads, covering updates the watcher dropped while the fragment was not
        // resumed.
        loadTrips(tripId);
    }

    // ------------------------------------------------------------------------
    // Trip list
    // ------------------------------------------------------------------------

    public final void loadTrips(String tripIdOpt) {
        // The loading state is posted to the UI thread first; the result later replaces it through
        // showTripsOrEmpty.
        runOnUiThreadSafe(this::showLoading);

        // A single trip is fetched by id; the list is loaded by a ManualDrivesMarkerTask run on
        // the shared executor.
        if (tripIdOpt != null) {
            getScheduleService().getTripById(tripIdOpt, new TripService.TripListCallback() {
                @Override
                public void onTripsLoaded(ArrayList<BWTrip> trips) {
                    showTripsOrEmpty(TripsFragment.this, trips);
                }
            });
        } else {
            TripService scheduleService = getScheduleService();
            TripService.TripListCallback tripListCallback = new TripService.TripListCallback() {
                @Override
                public void onTripsLoaded(ArrayList<BWTrip> trips) {
                    showTripsOrEmpty(TripsFragment.this, trips);
                }
            };

            ManualDrivesMarkerTask task = new ManualDrivesMarkerTask(scheduleService, 30, tripListCallback);
            Executors.execute(task);
        }
    }

    public final void showNoTrips() {
        // The empty state stops the refresh indicator, swaps the list for the no-trips layout and
        // brings back the start button when monitoring is enabled.
        refreshLayout.setRefreshing(false);
        noTripLayout.setVisibility(View.VISIBLE);
        tripList.setVisibility(View.GONE);
        if (monitoringEnabled) {
            startMonitoringButton.setVisibility(View.VISIBLE);
        }
    }

    public final void showLoading() {
        // While loading, the list stays visible, the no-trips layout is hidden and the start
        // button is hidden even when monitoring is on.
        refreshLayout.setRefreshing(true);
        noTripLayout.setVisibility(View.GONE);
        tripList.setVisibility(View.VISIBLE);
        startMonitoringButton.setVisibility(View.GONE);
    }

    public final void showTrips(ArrayList<BWTrip> trips) {
        // A null list keeps the adapter's current cards; otherwise the cards are replaced and
        // sorted with BWTrip.COMPARATOR_REVERSED.
        if (trips != null) {
            tripAdapter.clear();
            tripAdapter.addAll(trips);
            tripAdapter.sort(BWTrip.COMPARATOR_REVERSED);
        }

        TripCardAdapter adapter = tripAdapter;
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.fragment_map);
        // The hidden map that draws the thumbnails is requested only when the cards show
        // thumbnails (not in list mode) and the map fragment exists.
        if (!adapter.isTripListMode && mapFragment != null) {
            mapFragment.getMapAsync(new MapReadyCallback(adapter, mapFragment));
        }
        refreshLayout.setRefreshing(false);
        refreshLayout.setVisibility(View.VISIBLE);
        tripList.setVisibility(View.VISIBLE);
        noTripLayout.setVisibility(View.GONE);
        if (monitoringEnabled) {
            startMonitoringButton.setVisibility(View.VISIBLE);

            ViewGroup.MarginLayoutParams buttonLayoutParams = (ViewGroup.MarginLayoutParams) startMonitoringButton.getLayoutParams();
            ViewGroup.MarginLayoutParams listLayoutParams = (ViewGroup.MarginLayoutParams) refreshLayout.getLayoutParams();

            // The list is padded at the bottom by the button's height and vertical margins plus
            // the list's own bottom margin, with clipping to padding off so cards can scroll
            // behind the button; a 120 pixel button with 16 pixel margins above and below and no
            // list margin gives 152 pixels.
            int bottomMargin = buttonLayoutParams.height + buttonLayoutParams.bottomMargin + buttonLayoutParams.topMargin + listLayoutParams.bottomMargin;

            refreshLayout.setPadding(0,0,0,bottomMargin);
            refreshLayout.setClipToPadding(false);
        }
    }

    public static void showTripsOrEmpty(TripsFragment fragment, final ArrayList<BWTrip> trips) {
        // Both outcomes are posted to the UI thread, so callers need not be on it.
        if (trips.size() > 0) {
            fragment.runOnUiThreadSafe(() -> fragment.showTrips(trips));
        }else {
            fragment.runOnUiThreadSafe(fragment::showNoTrips);
        }
    }

    // ------------------------------------------------------------------------
    // Receivers
    // ------------------------------------------------------------------------

    public BroadcastReceiver tripUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an intent, without an action or without a non-empty
            // TRIP_UPDATE_ID are ignored; unlike the watcher, this receiver does not check
            // isResumed.
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (action == null) {
                return;
            }

            if (action.equals("com.talvolia.broadcast.TRIP_UPDATE")) {
                String tripId = intent.getStringExtra("TRIP_UPDATE_ID");
                if ((tripId == null) || (tripId.isEmpty())) {
                    return;
                }
                // The single-trip screen only takes updates for the trip it shows.
                if (TripsFragment.this.tripId != null && !TripsFragment.this.tripId.equals(tripId)) {
                    return;
                }

                getScheduleService().getTripById(tripId, new TripService.TripListCallback() {
                    @Override
                    public void onTripsLoaded(ArrayList<BWTrip> trips) {
                        // The list replaces the updated trip in place; the single-trip screen
                        // shows it anew.
                        if (TripsFragment.this.tripId != null) {
                            showTripsOrEmpty(TripsFragment.this, trips);
                            return;
                        }
                        for (BWTrip trip : trips) {
                            // Each returned trip is applied through its own TripListUpdateRunnable
                            // posted to the UI thread.
                            runOnUiThreadSafe(new TripListUpdateRunnable(TripsFragment.this, trip));
                        }
                    }
                });
            }
        }
    };
}
