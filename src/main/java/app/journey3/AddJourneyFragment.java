/*
 * Builds a journey as an ordered list of addresses, draws the stops on a map and prepares the
 * route for saving. A row edit stores the row in selectedIndex and opens the search panel. Typed
 * text is debounced into Places autocomplete requests, and a picked result is written back into
 * addresses. Deleting, replacing and most moves call updateMapRoute, which redraws numbered
 * markers and fits the camera. With two or more located stops it also asks
 * FleetManager.GetDirections for a route under a new routeState.requestId. routeState is reset
 * here and read by SaveClickListener, and the MapView's lifecycle is forwarded by hand from the
 * fragment's callbacks.
 */
package app.journey3;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.JourneyAddress;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.mivaren.context.FleetManager;
import com.mivaren.context.Point;
import compat.DrawableLoader;
import app.core.TypefaceCache;
import app.journey2.AddressSearchAdapter;
import app.journey2.DirectionsAdapter;
import location.LocationHelper;
import com.google.android.gms.maps.CameraUpdate;
import app.map.MapController;
import app.map.MapController.GoogleMapListener;
import app.map.MapReadyListener;
import app.markers.MarkerFactory;
import app.service.AddressResolver;
import app.service.AddressResolver.AddressListener;
import app.service.ServiceFactory;
import app.journeys.store.PointType;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import app.ui.BaseFragmentActivity;
import app.ui2.BaseFragment;

import java.util.ArrayList;

/**
 * Acts as its own MapReadyListener, so mapView.getMapAsync(this) hands back a MapController in
 * onMapReady. Fields are public and are read by helper classes in this package; SaveClickListener,
 * for example, uses routeState and jobId.
 */
public final class AddJourneyFragment extends BaseFragment implements MapReadyListener, GoogleMapListener {
    public static final int NO_SELECTION = 0;

    /**
     * Holds JourneyAddress items in stop order. updateMapRoute treats index 0 as the start and the
     * last index as the end, and the same list instance is given to the directions adapter on
     * every submitList.
     */
    public ArrayList addresses = new ArrayList<>();
    /**
     * Last camera box fitted by updateMapRoute; a new box equal to it skips the camera animation.
     */
    public LatLngBounds mapBounds;
    public RelativeLayout saveLayout;
    public TextView distanceText, durationText;
    public ProgressBar saveProgress;
    public Button saveButton;
    public EditText searchEditText;

    /**
     * Most recent search text. A debounced search sends its request only if its query still equals
     * this value, so searches for older keystrokes are dropped.
     */
    public String lastQuery;
    public StyleSpan boldSpan;
    /**
     * Main-looper handler used for the 100 ms search debounce and the 150 ms delay after a result
     * is picked; onDestroy sets it to null.
     */
    public Handler handler;
    /**
     * The single debounced search waiting on handler, or null; onQueryChanged cancels it before
     * posting the next one.
     */
    public Runnable pendingSearch;
    /**
     * Filled by updateMyLocation. When set, it is offered as the current-location row for an empty
     * query and centres a search bias box.
     */
    public Location lastLocation;
    /**
     * Address resolved for lastLocation; while it is null the current-location row shows raw
     * coordinates instead.
     */
    public String lastAddress;
    public RecyclerView searchResultsList, directionsList;
    public LinearLayout searchLayout;
    public MapView mapView;

    public MapController googleMap;
    public LocationHelper locationHelper;
    /**
     * Decides in updateMyLocation whether the location layer is turned on and lastLocation is
     * fetched, or both are cleared.
     */
    public boolean hasLocationPermission;
    public PlacesClient placesClient;
    /**
     * Replaced with a new token each time a row edit starts, and sent with every prediction
     * request made during that edit.
     */
    public AutocompleteSessionToken sessionToken;

    /**
     * Row of addresses being edited, or -1 when no edit is open; clearSearch resets it to -1.
     */
    public int selectedIndex;
    /**
     * Job the journey is saved for, or -1 when the arguments carry no "JobId".
     */
    public int jobId;

    /**
     * Route data for the current stops, shared with SaveClickListener.
     */
    public RouteState routeState = new RouteState();

    @Override
    public void setupViews(ServiceFactory factory, View rootView) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        // The previous screen will pass the job ID to this one. If there is no specified job ID,
        // the "-1" default will be used.
        jobId = getArguments() == null ? -1 : getArguments().getInt("JobId", -1);

        // Bold text span.
        boldSpan = new StyleSpan(Typeface.BOLD);

        // Request the fine location permission if it has not been granted yet.
        if (getContext() != null) {
            // Without the fine location permission the request is sent, and the answer arrives in
            // onRequestPermissionsResult under the same code 1203.
            if (DrawableLoader.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                hasLocationPermission = false; // Initialized as false, but setting is explicit for maintenance clarity.
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1203);
            }
            else {
                hasLocationPermission = true;
            }
        }

        // Initialize the Places client.
        Places.initialize(getTalvoLiaApp(), getString(R.string.google_maps_key));
        // Places.initialize has to run before createClient, or the client cannot be created.
        placesClient = Places.createClient(getTalvoLiaApp());

        // Initialize the location services interfaces helper.
        locationHelper = new LocationHelper(getContext());

        // Initialize the main thread handler.
        handler = new Handler(Looper.getMainLooper());

        // Initialize all required fonts.
        Typeface latoBoldTypeface = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Bold.ttf");
        Typeface latoNormalTypeface = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");

        // Initialize the map view.
        mapView = rootView.findViewById(R.id.mapView);
        // A MapView needs its lifecycle calls forwarded by hand: onCreate here, then onResume,
        // onPause, onLowMemory and onDestroy in the overrides below.
        mapView.onCreate(null);
        // onMapReady receives the controller later; until then googleMap is null, and
        // updateMapRoute and updateMyLocation return without doing anything.
        mapView.getMapAsync(this);

        selectedIndex = -1; // At this moment, have not made a selection.

        // Initialize the search layout
        searchLayout = rootView.findViewById(R.id.layout_search);

        // Now, initialize the search criteria field.
        searchEditText = rootView.findViewById(R.id.edit_text_search);
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is consumed so it adds no newline. No search starts here, because every
                // text change already reaches onQueryChanged through the watcher below.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Hide the virtual keyboard once the "enter" key is pressed.
                    if (AddJourneyFragment.this.getActivity() instanceof BaseFragmentActivity) {
                        ((BaseFragmentActivity) AddJourneyFragment.this.getActivity()).hideKeyboard();
                    }

                    return true; // Return without performing any additional processing.
                }

                return false; // Allow the key event to be handled elsewhere.
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s)
            {
                // Every edit of the field goes through onQueryChanged and its 100 ms debounce.
                AddJourneyFragment.this.onQueryChanged(s.toString());
            }
        });

        // Initialize the "cancel search" button.
        Button cancelSearchButton = rootView.findViewById(R.id.button_cancel_search);
        cancelSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearch();
            }
        });

        // Initialize the search results list and adapter interface.
        searchResultsList = rootView.findViewById(R.id.recycler_view_search);
        searchResultsList.setLayoutManager(new LinearLayoutManager(getActivity()));

        final AddressSearchAdapter addressSearchAdapter = new AddressSearchAdapter();
        searchResultsList.setAdapter(addressSearchAdapter);
        // Fixed size lets RecyclerView skip re-measuring itself when result rows change; the
        // height is set by the layout.
        searchResultsList.setHasFixedSize(true);

        // Start with two empty addresses: the origin and the destination.
        addresses = new ArrayList<>();
        // Two empty rows are the origin and destination slots the user fills by search.
        // updateMapRoute skips rows without coordinates, so these draw nothing until filled.
        addresses.add(new JourneyAddress());
        addresses.add(new JourneyAddress());

        directionsList = rootView.findViewById(R.id.recycler_view_direction);
        directionsList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Size the list for the current number of addresses.
        updateDirectionsHeight(addresses.size(), 0);

        // Finish setting up the address list adapter.
        final DirectionsAdapter addressListAdapter = new DirectionsAdapter();
        directionsList.setAdapter(addressListAdapter);
        directionsList.setHasFixedSize(true);

        DirectionsAdapter.DirectionsAdapterListener adapterListener = new DirectionsAdapter.DirectionsAdapterListener() {
            @Override
            public void onDeleteClicked(int index) {
                // The index is an adapter position. Removing it shifts every later row up by one,
                // so the rows left are rebound for their new badges.
                addresses.remove(index);
                addressListAdapter.submitList(addresses);
                addressListAdapter.notifyItemRemoved(index);
                addressListAdapter.notifyItemRangeChanged(0, addresses.size());

                updateMapRoute(); // Rebuild the map and route data from the remaining addresses.
            }

            @Override
            public void onMoveClicked(int fromPosition, int toPosition) {
                // remove returns the moved item, which is reinserted at toPosition. For example,
                // moving from 0 to 2 in [A, B, C] gives [B, C, A].
                addresses.add(toPosition, addresses.remove(fromPosition));
                addressListAdapter.notifyItemMoved(fromPosition, toPosition);
                // Both rows are rebound so each shows its new position.
                addressListAdapter.notifyItemChanged(fromPosition);
                addressListAdapter.notifyItemChanged(toPosition);
                addressListAdapter.submitList(addresses);

                // A move keeps the row count, so this holds whenever at least two rows exist.
                if (1 < addresses.size()) {
                    updateMapRoute(); // Update the route while more than one address remains.
                }
            }

            @Override
            public void onSelectChanged(int selectedIndex, int stepNumber) {
            }

            @Override
            public void onStartEdit(int index, int count) {
                // Records the row being edited; the search listener later writes the picked result
                // into this index.
                AddJourneyFragment.this.selectedIndex = index;

                // Fades the search panel in from alpha 0 to 1 over 500 ms, driven by
                // FadeOutListener.
                AddJourneyFragment.this.searchLayout.setAlpha(0.0f);
                ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
                animator.setDuration(500);
                animator.addUpdateListener(new FadeOutListener(AddJourneyFragment.this));
                animator.start();

                // Start a fresh search with a new autocomplete session for this edit.
                searchEditText.setText("");
                // A new token starts a new autocomplete session for this edit's requests.
                AddJourneyFragment.this.sessionToken = AutocompleteSessionToken.newInstance();

                searchEditText.requestFocus();
                // With an empty query, this shows the current-location row at once when
                // lastLocation is known.
                onQueryChanged("");
            }
        };

        // The animator resizes the list as rows are added or removed.
        directionsList.setItemAnimator(new AddressItemAnimator());
        addressListAdapter.submitList(addresses);

        // Create the swipe callback to enable the swipe-to-delete functionality.
        ItemTouchHelper.Callback swipeCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, ItemTouchHelper.START | ItemTouchHelper.END) {
            @Override
            public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                // Positions are read now, because the holders may be rebound before the posted
                // runnable runs.
                final int fromPosition = source.getAdapterPosition();
                final int toPosition = target.getAdapterPosition();

                rv.post(new Runnable() {
                    @Override
                    public void run() {
                        adapterListener.onMoveClicked(fromPosition, toPosition);
                    }
                });

                // Returning false also keeps ItemTouchHelper from calling onMoved.
                return false; // The move itself is applied by the posted listener call.
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, final int direction) {
                // Position of the swiped row, read before the delete is posted.
                final int position = viewHolder.getAdapterPosition();

                directionsList.post(new Runnable() {
                    @Override
                    public void run() {
                        adapterListener.onDeleteClicked(position);
                    }
                });
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(directionsList);
        // The adapter's own row controls and the touch helper both go through this one listener,
        // so deletes and moves share one code path.
        addressListAdapter.listener = adapterListener;

        AddressSearchAdapter.AddressSearchAdapterListener addressSearchListener = new AddressSearchAdapter.AddressSearchAdapterListener() {
            @Override
            public void onStartEdit(final JourneyAddress address, int index) {
                // A picked result is applied 150 ms later on the main handler. The posted code
                // reads selectedIndex before clearSearch sets it to -1, and it stops there if no
                // row was being edited.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Remember the edited row before the search resets the selection.
                        final int editIndex = selectedIndex;
                        clearSearch();
                        if (editIndex < 0) {
                            return;
                        }
                        // set replaces the row in place, so the row count and list height stay the
                        // same. For example, a pick while row 1 of two is being edited fills the
                        // destination.
                        addresses.set(editIndex, address);
                        addressListAdapter.submitList(addresses);
                        addressListAdapter.notifyItemChanged(editIndex);
                        updateMapRoute();
                    }
                }, 150);
            }
        };

        addressSearchAdapter.listener = addressSearchListener;

        // Prepare the save layout.
        saveLayout = rootView.findViewById(R.id.layout_save);
        distanceText = rootView.findViewById(R.id.text_view_save_distance);
        distanceText.setTypeface(latoBoldTypeface);
        durationText = rootView.findViewById(R.id.text_view_save_duration);
        durationText.setTypeface(latoNormalTypeface);
        saveProgress = rootView.findViewById(R.id.progress_save);
        saveButton = rootView.findViewById(R.id.button_save);
        // The listener keeps this fragment and the context that was checked at the top of this
        // method.
        saveButton.setOnClickListener(new SaveClickListener(this, context));

        // Clear the search as soon as this is available.
        clearSearch();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_add_journey;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onMapReady(MapController controller) {
        // From here on, updateMapRoute and updateMyLocation work instead of returning early.
        this.googleMap = controller;

        controller.getUiSettings().setZoomControlsEnabled(true);
        this.googleMap.prepareCamera();
        this.googleMap.prepareGestures();

        this.googleMap.setGoogleMapListener(this);

        // Enable the "my location" marker on the map, if permission is available to do so.
        AddJourneyFragment.this.updateMyLocation();
    }

    @Override
    public void onDestroy() {
        // The map view is destroyed before the fragment's own teardown runs.
        mapView.onDestroy();
        handler = null;

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        mapView.onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onPause()
    {
        mapView.onPause();

        // Call the default implementation.
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1203) { // "Setup" requests the location permissions. If available, enable my location.
            // An empty result array means the request was interrupted, so it counts as a denial.
            if ((0 == grantResults.length) || (PackageManager.PERMISSION_GRANTED != grantResults[0])) {
                this.hasLocationPermission = false;
            }
            else {
                this.hasLocationPermission = true;
            }

            // Update the "my location" dot to match the permission.
            updateMyLocation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        mapView.onResume();
    }

    /**
     * Route data for the current stops. updateMapRoute clears it and increments requestId before
     * each directions request, and that id goes with the request's callback. requestId is
     * volatile, so a write on one thread is seen by reads on any other. SaveClickListener saves
     * nothing while coordinates or stepAddresses is empty.
     */
    public static final class RouteState
    {
        public volatile long requestId = 0;
        public double totalDistance;
        public long totalTime;
        public ArrayList coordinates = new ArrayList<>();
        public ArrayList stepAddresses = new ArrayList<>();
    }

    /**
     * Rebuilds the markers, the route request and the camera from addresses. Rows without
     * coordinates get no marker and are left out of the route, but the other rows keep their list
     * index for numbering and type. Only deletes, replacements and moves call this; adding the
     * first two empty rows does not.
     */
    public void updateMapRoute()
    {
        if ((this.googleMap == null) || (this.getContext() == null)) {
            return; // Do nothing if invoked before map ready.
        }

        // Reset the route data from the previous request.
        routeState.coordinates.clear();
        routeState.stepAddresses.clear();
        routeState.totalTime = 0;
        routeState.totalDistance = 0;

        // Start by clearing the map of all previous directions.
        this.googleMap.clear();

        // Track the min/max coordinates for determining the zoom window.
        double minimumLat = 90, minimumLon = 180, maximumLat = -90, maximumLon = -180;
        ArrayList coordinates = new ArrayList<>();
        boolean processedStop = false;

        for (int index = 0, last = addresses.size(); index < last; ++index)
        {
            JourneyAddress address = (JourneyAddress) this.addresses.get(index);

            if (address.getCoordinates() != null)
            {
                double currentLat, currentLon;

                currentLat = address.getCoordinates().latitude;
                currentLon = address.getCoordinates().longitude;

                // Points are collected as (latitude, longitude) pairs in stop order for
                // GetDirections.
                coordinates.add(new Pair(currentLat, currentLon));

                if (currentLat < minimumLat) {
                    minimumLat = currentLat;
                }
                if (currentLon < minimumLon) {
                    minimumLon = currentLon;
                }
                if (currentLat > maximumLat) {
                    maximumLat = currentLat;
                }
                if (currentLon > maximumLon) {
                    maximumLon = currentLon;
                }

                // With three located rows, index 0 is start, index 1 is stop and index 2 is end.
                // With two rows, index 1 equals last - 1 and becomes the end.
                PointType stopType = PointType.__step_stop__;

                if (index == 0) {
                    stopType = PointType.__step_start__;
                }
                else if (index == (last - 1)) {
                    stopType = PointType.__step_end__;
                }

                // Marker numbers count from 1, taken from the list index rather than from the
                // count of located stops.
                this.googleMap.addMarker(MarkerFactory.create(getContext(), new LatLng(currentLat, currentLon), index + 1, stopType));

                processedStop = true;
            }
        }

        // With no located row the map stays cleared and the camera does not move. A single located
        // stop is marked and framed, but no directions are requested.
        if (processedStop == false) {
            return;
        }
        else if (coordinates.size() > 1)
        {
            // Takes a fresh id for this request and slides in the save panel, which shows its
            // progress bar while the route is fetched.
            final long REQUEST_ID = ++routeState.requestId;
            animateSaveLayout(true);

            FleetManager.GetDirections(coordinates, new RouteQueryCallback(this, REQUEST_ID));
        }

        // The latitude buffer is half the span and the longitude buffer a tenth, each at least 0.2
        // degrees. Example: stops at latitudes 10 and 11 and longitudes 20 and 21 give buffers 0.5
        // and 0.2, so the box runs from 9.5 to 11.5 and from 19.8 to 21.2.
        double latBuffer = Math.max(0.2, 0.5 * (maximumLat - minimumLat));
        double lonBuffer = Math.max(0.2, 0.1 * (maximumLon - minimumLon));

        LatLng southwest = new LatLng(minimumLat - latBuffer, minimumLon - lonBuffer);
        LatLng northeast = new LatLng(maximumLat + latBuffer, maximumLon + lonBuffer);

        LatLngBounds mapLatLngBounds = new LatLngBounds.Builder()
                .include(northeast)
                .include(southwest).build();

        // On the first call mapBounds is null, so the camera always moves then.
        if (mapLatLngBounds.equals(this.mapBounds)) {
            return; // No updates to the map bounds.
        }
        else {
            this.mapBounds = mapLatLngBounds;
        }

        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(this.mapBounds, 0);

        // Padding 0 here; the animation callback is given the current row count.
        this.googleMap.animateCamera(cameraUpdate, new MapPaddingUpdater(AddJourneyFragment.this, this.addresses.size()));
    }

    // Resizes the directions list whenever an element is either added or removed.
    public final class AddressItemAnimator extends DefaultItemAnimator {
        @Override
        public void onAddFinished(RecyclerView.ViewHolder item)
        {
            super.onAddFinished(item);
        }

        @Override
        public void onAddStarting(RecyclerView.ViewHolder item)
        {
            super.onAddStarting(item);
            // Resizes over 200 ms when an add starts and after a remove finishes, using the count
            // already in addresses.
            updateDirectionsHeight(addresses.size(), 200);
        }

        @Override
        public void onRemoveFinished(RecyclerView.ViewHolder item)
        {
            super.onRemoveFinished(item);
            updateDirectionsHeight(addresses.size(), 200);
        }


        @Override
        public void onRemoveStarting(RecyclerView.ViewHolder item)
        {
            super.onRemoveStarting(item);
        }
    }

    /**
     * Sets directionsList to 46 dp per row, capped at four rows, plus its vertical padding; beyond
     * four rows the list scrolls. Example: density 2, three rows and 8 px padding top and bottom
     * give 3 × 2 × 46 + 16 = 292 px. A zero duration applies the height at once; otherwise it
     * animates from the current layout height.
     */
    public void updateDirectionsHeight(int numAddresses, long duration)
    {
        final float density = getResources().getDisplayMetrics().density;
        final int finalHeight = (int) ((Math.min(numAddresses, 4) * density * 46.0f) + directionsList.getPaddingBottom() + directionsList.getPaddingTop());

        if (duration > 0) {
            final ValueAnimator expandAnimation = ValueAnimator.ofInt(directionsList.getLayoutParams().height, finalHeight);
            expandAnimation.setDuration(duration);
            expandAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator va) {
                    int newHeight = (int) va.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = AddJourneyFragment.this.directionsList.getLayoutParams();
                    layoutParams.height = newHeight;
                    AddJourneyFragment.this.directionsList.setLayoutParams(layoutParams);
                }
            });
            expandAnimation.start();
        }
        else {
            ViewGroup.LayoutParams layoutParams = directionsList.getLayoutParams();
            layoutParams.height = finalHeight;
            directionsList.setLayoutParams(layoutParams);
        }
    }

    /**
     * Debounces typed text. Each call cancels the waiting search and posts a new one for 100 ms
     * later, which sends its request only if the text is still unchanged. Empty text with a known
     * location shows a single current-location row right away instead.
     */
    public void onQueryChanged(final String query)
    {
        lastQuery = query; // Update the current query criteria.

        if (pendingSearch != null) {
            handler.removeCallbacks(pendingSearch);
            pendingSearch = null;
        }

        final AddressSearchAdapter recyclerAdapter = (AddressSearchAdapter) searchResultsList.getAdapter();

        if (recyclerAdapter == null) {
            return; // Do nothing if nothing to show.
        }

        ArrayList items = new ArrayList<>();
        boolean isEmpty = query.isEmpty();

        if (isEmpty && (lastLocation != null)) {
            // The row carries the location and its resolved address (or the coordinates while
            // there is none), so picking it needs no look-up.
            JourneyAddress current = new JourneyAddress(JourneyAddress.Type.__currentLocation__);
            current.setCoordinates(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
            current.setAddress(lastAddress != null ? lastAddress
                    : lastLocation.getLatitude() + ", " + lastLocation.getLongitude());
            items.add(current);
            recyclerAdapter.submitList(items);
            return; // Do nothing else; will populate current location option.
        }

        pendingSearch = new Runnable() {
            @Override
            public void run() {
                // Any newer keystroke has changed lastQuery, so this older search sends no
                // request.
                if (query.equals(AddJourneyFragment.this.lastQuery)) {
                    // Search for matching addresses.
                    FindAutocompletePredictionsRequest.Builder builder = FindAutocompletePredictionsRequest.builder()
                            .setSessionToken(sessionToken)
                            .setQuery(query);

                    if (lastLocation != null) {
                        double latitude = lastLocation.getLatitude();
                        double longitude = lastLocation.getLongitude();

                        // Bias box of ±0.2 degrees around the user; at 45.0, -75.0 it spans 44.8
                        // to 45.2 and -75.2 to -74.8.
                        RectangularBounds longLatBounds = RectangularBounds.newInstance(
                                new LatLng(latitude - 0.2, longitude - 0.2),
                                new LatLng(latitude + 0.2, longitude + 0.2));

                        // The origin lets the Places service report each prediction's distance
                        // from the user.
                        builder.setOrigin(new LatLng(latitude, longitude));
                        builder.setLocationBias(longLatBounds);
                    }

                    // Perform the query on the service.
                    placesClient.findAutocompletePredictions(builder.build())
                            .addOnSuccessListener(new AutocompleteSuccessListener(AddJourneyFragment.this, query))
                            .addOnFailureListener(new StaleQueryFailureHandler(AddJourneyFragment.this, query));
                }

                // Cleared after running, so the next call has nothing to cancel.
                pendingSearch = null;
            }
        };

        handler.postDelayed(pendingSearch, 100);
        // Rows are emptied at once while the search waits. Results come later through the success
        // and failure listeners, which are given the query they belong to.
        recyclerAdapter.submitList(items);
    }

    /**
     * Ends an edit: selectedIndex goes back to -1, the keyboard is hidden, the search panel fades
     * from alpha 1 over 150 ms and the result rows are emptied. It runs from the cancel button,
     * after a pick and at the end of setupViews.
     */
    public void clearSearch()
    {
        this.selectedIndex = -1;

        if (this.getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) this.getActivity()).hideKeyboard();
        }

        this.searchLayout.setAlpha(1.0f);

        // Fade out the search layout.
        final ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
        animator.setDuration(150);
        animator.addUpdateListener(new FadeOutListener(this));
        animator.start();

        final AddressSearchAdapter recyclerAdapter = (AddressSearchAdapter) searchResultsList.getAdapter();

        if (recyclerAdapter == null) {
            return; // Do nothing if nothing to show.
        }

        recyclerAdapter.submitList(new ArrayList<>());
    }

    /**
     * Always switches the panel to its loading look first: progress bar shown, distance, duration
     * and button hidden. Forward slides translationY from the layout height to 0 over one second,
     * and backward slides from 0 to the height. It returns early when the panel is already at the
     * target, and any slide starts from the full offset, not from the current position. Example: a
     * height of 200 forward animates 200 → 0.
     */
    public void animateSaveLayout(boolean forward)
    {
        this.distanceText.setVisibility(View.GONE);
        this.durationText.setVisibility(View.GONE);
        this.saveButton.setVisibility(View.GONE);
        this.saveProgress.setVisibility(View.VISIBLE);

        int currentHeight = this.saveLayout.getLayoutParams().height;
        float currentOffset = this.saveLayout.getTranslationY();

        if (forward && (currentOffset == 0)) {
            return; // Do nothing if already on screen.
        }
        else if ((!forward) && ((int) currentOffset == (int) currentHeight)) {
            return; // Do nothing if already off screen.
        }

        final ValueAnimator animator = ValueAnimator.ofFloat(forward ? currentHeight : 0, forward ? 0 : currentHeight);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                float translationY = (float) updatedAnimation.getAnimatedValue();
                AddJourneyFragment.this.saveLayout.setTranslationY(translationY);
            }
        });

        animator.start();
    }

    /**
     * Makes the map's location layer match hasLocationPermission. With permission it fetches the
     * last known location into lastLocation, asks AddressResolver for its address and centres the
     * camera on it. Without permission it clears lastLocation, so search no longer offers or
     * biases by it.
     */
    public void updateMyLocation()
    {
        if (this.googleMap == null) {
            return; // No need to do anything when the map is not yet initialized.
        }

        // Attempt to find the current location and focus the map view on this area.
        try
        {
            if (hasLocationPermission)
            {
                // These calls can throw SecurityException when the permission is missing at
                // runtime; the catch below handles it.
                this.googleMap.setMyLocationEnabled(true);
                this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);

                locationHelper.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        // A failed task stores null, so an older location is not reused.
                        AddJourneyFragment.this.lastLocation = task.isSuccessful() ? task.getResult() : null;

                        if ((task.isSuccessful()) && (AddJourneyFragment.this.lastLocation != null)) {
                            // lastAddress is set only when an address is found; until then the
                            // current-location row shows raw coordinates.
                            AddressResolver.resolveAddress(AddJourneyFragment.this.getActivity(), new Point(AddJourneyFragment.this.lastLocation.getLatitude(), AddJourneyFragment.this.lastLocation.getLongitude()), new AddressListener() {
                                @Override
                                public void onNoAddress() {}

                                @Override
                                public void onAddress(String address) {
                                    AddJourneyFragment.this.lastAddress = address;
                                }
                            });

                            // The current location is not null. Set the map camera position to this point.
                            AddJourneyFragment.this.googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(
                                    AddJourneyFragment.this.lastLocation.getLatitude(), AddJourneyFragment.this.lastLocation.getLongitude())));
                        }
                        else if (task.getException() != null) {
                            String errorDetails = task.getException().toString();
                        }
                    }
                });
            }
            else
            {
                this.lastLocation = null; // Clear the last location.
                this.googleMap.setMyLocationEnabled(false);
                this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            }
        }
        catch (SecurityException se) {
            String errorDetails = se.getMessage();
        }
    }
}
