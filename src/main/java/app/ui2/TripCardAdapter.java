/*
 * Turns each trip into a card row for a ListView. The first time a row is shown, getView inflates
 * the card and keeps its views in a TripViewHolder stored as the view tag. Every call then fills
 * in the dates, distance, duration, visibility and duty labels, scores, addresses and tag icon for
 * that row. In trip-list mode each card hosts its own live map fragment, which
 * TripMapReadyCallback, drawTripRoute and updateTripMap draw on; otherwise the card shows a cached
 * thumbnail bitmap. Score refreshes, telematics events and address lookups are handed to listener
 * objects that receive this adapter and the holder. Thumbnail work waits in pendingQueue until
 * loadPendingTrips finds mapCallback set and wins loadingFlag.
 */
package app.ui2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.aware360.iDriveAware.R;
import com.talvolia.common.BWApplication;
import com.talvolia.datamodel.BWClientConfig;
import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWScoreReport;
import com.talvolia.datamodel.BWScoreReportType;
import com.talvolia.datamodel.BWTrip;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mivaren.context.ActivityManager;
import com.mivaren.context.Diag;
import com.mivaren.context.Point;

import app.cache.CachedImageRequest;
import app.image.ImageCache;
import app.core.DeviceUtils;
import app.core.DrawableTint;
import app.core.Executors;
import app.core.RouteCameraAnimator;
import app.core.TypefaceCache;
import app.util.TimeFormatter;
import app.map.MapController;
import app.map.delegate.MapPointUtils;
import app.maputils.BitmapUtils;
import app.mapview.InfoWindowAdapterWrapper;
import app.service.AccountManager;
import app.service.AddressResolver;
import app.service.DistanceFormatter;
import app.service.DriveScoreLoader;
import app.service.TelematicsEventsListener;
import app.service.ThemeManager;
import app.service.TripAddressEndHandler;
import app.service.TripAddressStartHandler;
import app.service.TripService;
import app.ui.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Uses the fields below as shared settings for every card: the flags are fixed in the constructor
 * and read on each getView.
 */
public final class TripCardAdapter extends ArrayAdapter<BWTrip> {

	public static final int DEFAULT_INDEX = 0;

	public BaseFragmentActivity activity;
	public ListView listView;
	public boolean showDetail; // true if we should show trip detail when the map view is clicked
	public boolean isTripListMode; // true if trip card is for trip list fragment
	public boolean showEvents; // true if we should show events
	public boolean fetchEvents; // true if we should fetch event data
	public boolean showScore; // true if we should show score
	public boolean showPassengerButton; // true if trip scores should be refreshed when shown
	
	public float screenDensity; // display density
	/**
	 * The constructor rounds heightPixels times 0.5, so a 1920 px tall screen gives 960.
	 */
	public int maxCardHeight; // 50% of screen height
	/**
	 * The constructor sets this to 150 dp converted to pixels, so a density of 3.0 gives 450 px.
	 */
	public int minCardHeight; // minimum card height (in pixels)
	public int mapHeightPx; // map height in pixels
    public int mapPadding; // add padding to map zoom

	/**
	 * Created with a capacity of 10, so the deque refuses an eleventh entry: offer returns false
	 * and add throws. Each entry pairs a trip with the listener that is to receive its thumbnail.
	 */
	public final LinkedBlockingDeque<TripEntry> pendingQueue = new LinkedBlockingDeque<TripEntry>(10);
	/**
	 * loadPendingTrips uses compareAndSet on this flag, so while it stays true no second
	 * PendingTripsRunnable is started. The shown code never sets it back to false.
	 */
	public final AtomicBoolean loadingFlag = new AtomicBoolean(false);
	
	public TripService tripService;
	public AccountManager configProvider;
	
	/**
	 * A value above 0 forces fetchEvents on in both modes, and in list mode it also turns
	 * showEvents off.
	 */
	public long startTimeMillis; // start time of selected trip

	/**
	 * Just a map of trip to callback pair for the queue
	 */
	public static final class TripEntry {
		public BWTrip trip;
		public TripListener listener;
		
		public TripEntry(BWTrip trip, TripListener listener) {
			this.trip = trip;
			this.listener = listener;
		}
	}

    /** Receives a queued trip's map thumbnail (null when none could be drawn). */
    public interface TripListener {
        void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * Inner (non-static) class, so each holder is tied to this adapter. getView creates exactly
     * one per inflated card, stores it with setTag, and reads it back with getTag when a view is
     * recycled. Fields such as trip, scoreLoaded and routeOverlay therefore carry over from the
     * row the view showed before.
     */
    public final class TripViewHolder {
        public TextView distanceText;
        public TextView timeText;
        public TextView monthText;
        public TextView dayText;
        public TextView startTimeText;
        public TextView endTimeText;
        public TextView startAddressText;
        public TextView endAddressText;
        public TextView visibleToText;
        public TextView onDutyText;
        public TextView tagText;
        public RelativeLayout sampleDriveLayout;
        public ImageView mapImage;
        public LinearLayout mapView;
        public ImageButton tagTripButton;
        public ImageButton debugReportButton;
        public Button stopMonitoringButton;
        public ImageButton playButton;
        public int mapIndex;
        public int mapRequestId;
        public MapController mapFragment; // the map
        public BWTrip trip;

        public LinearLayout mainLayout;        // main layout
        public LinearLayout headerLayout;      // header layout
        public RelativeLayout mapLayout;           // map layout
        public LinearLayout scoreLayout;       // score layout
        public LinearLayout eventsLayout;      // events layout
        public LinearLayout footerLayout;      // footer layout

        public TextView scoreMainText;         // score (main)
        public TextView scoreSub1Text;         // score (subscore 1)
        public TextView scoreSub2Text;	    	// score (subscore 2)

        public LinearLayout accelLayout;       // check box layouts
        public LinearLayout brakeLayout;
        public LinearLayout turnLayout;
        public LinearLayout speedLayout;
        public LinearLayout phoneLayout;

        public ImageView accelImage;           // check box images
        public ImageView brakeImage;
        public ImageView turnImage;
        public ImageView speedImage;
        public ImageView phoneImage;

        public TextView accelText;             // check box text
        public TextView brakeText;
        public TextView turnText;
        public TextView speedText;
        public TextView phoneText;

        public ArrayList<Marker> accelEvents = new ArrayList<>(); // acceleration events (for satellite map)
        public ArrayList<Marker> brakeEvents = new ArrayList<>(); // brake events (for satellite map)
        public ArrayList<Marker> turnEvents = new ArrayList<>(); // turn events (for satellite map)
        public ArrayList<Marker> speedEvents = new ArrayList<>(); // speed events (for satellite map)
        public ArrayList<Marker> phoneEvents = new ArrayList<>(); // phone use events (for satellite map)
        public ArrayList<Polyline> eventOverlays = new ArrayList<>(); // event overlay for selected details
        /**
         * updateTripMap sets this to false and getView sets it to true just before it requests
         * events. As a result, each holder asks for events at most once between resets.
         */
        public boolean scoreLoaded;			// whether trip events have been requested

        /**
         * updateTripMap replaces this for every new binding, stopping the old animator first if it
         * is still running.
         */
        public RouteCameraAnimator routeOverlay; // route overlay for traveling camera


        /**
         * Only empties the holder's lists. It does not call remove on the markers or polylines, so
         * taking them off the map depends on other code such as map.clear in drawTripRoute.
         */
        public final void clearEventLists() {
            accelEvents.clear();
            brakeEvents.clear();
            turnEvents.clear();
            speedEvents.clear();
            phoneEvents.clear();
            eventOverlays.clear();
        }
    }

	/**
	 * The constructor
	 *
	 * @param a the activity
	 * @param data list of trips to display
	 * @param isTripListMode true if map is displayed for tapping (list mode)
	 * @param showPassengerButton true if trip scores should be refreshed when shown
	 * @param startTime the start time of the selected trip
	 */
	public TripCardAdapter(BaseFragmentActivity a, ArrayList<BWTrip> data, ListView listView,
			boolean isTripListMode, boolean showPassengerButton, long startTime) {
		// Resource id 0 is passed because getView inflates its own layout and never falls back to
		// ArrayAdapter's default row view. The adapter works on the given list itself.
		super(a.getApplicationContext(), 0, data);

		Context c = a.getApplicationContext();

        // Services are looked up by numeric key and cast. The key must match the type the
        // activity's container holds under it, or the cast fails.
        tripService = (TripService)a.getServiceContainer().getService(16);
        configProvider = (AccountManager)a.getServiceContainer().getService(23);

		this.activity = a;
		this.listView = listView;
		// A null client config makes every flag derived from it false. The config is read again
		// for each flag rather than cached.
		BWClientConfig detailConfig = configProvider.getClientConfig();
		this.showDetail = detailConfig != null && detailConfig.showTripDetail();

		if (!DeviceUtils.isSupported(c)) {
			boolean enabled = ((BWApplication) a.getApplication()).enabled;
		}

		this.isTripListMode = isTripListMode;
		// For example, in list mode with trip events enabled in config: a startTime of 0 gives
		// showEvents true, while a startTime above 0 gives showEvents false but fetchEvents true.
		if (isTripListMode) {
			BWClientConfig eventConfig = configProvider.getClientConfig();
			this.showEvents = eventConfig != null && eventConfig.showTripEvents() && startTime <= 0;
		} else {
			this.showEvents = false;
		}
		// In list mode events are fetched when the config asks for them or a start time is given;
		// outside list mode, only when a start time is given.
		if (isTripListMode) {
			BWClientConfig eventConfig = configProvider.getClientConfig();
			this.fetchEvents = (eventConfig != null && eventConfig.showTripEvents()) || startTime > 0;
		} else {
			this.fetchEvents = startTime > 0;
		}
		BWClientConfig scoreConfig = configProvider.getClientConfig();
		this.showScore = scoreConfig != null && scoreConfig.showTripScore();
		this.showPassengerButton = showPassengerButton;

		// Get display density and initialize card heights
		this.screenDensity = c.getResources().getDisplayMetrics().density;
		this.maxCardHeight = Math.round(c.getResources().getDisplayMetrics().heightPixels * 0.5f);
		this.minCardHeight = Math.round(this.screenDensity * 150.0f);

		// Store the start time
		this.startTimeMillis = startTime;
	}

	/**
	 * Precondition: mapCallback must be assigned first, or the call does nothing. Trips queued
	 * before then wait until a later call.
	 */
	public final void loadPendingTrips() {
		if (this.mapCallback == null) {
			// Map isn't ready yet -- we cannot load any trips, so return
			return;
		}

        // compareAndSet makes the check and the set one atomic step, so two threads calling at
        // once cannot both start a runnable.
        if (!loadingFlag.compareAndSet(false, true)) {
			// Loading is already happening -- return
			return;
		}

        // The runnable gets the whole adapter, so it can reach pendingQueue, mapCallback and the
        // map size fields.
        Executors.execute(new PendingTripsRunnable(this));
	}

	/** The map call back */
	public MapController mapCallback;

	/** Size of the hidden map that draws the thumbnails, in pixels (set with mapCallback). */
	public int mapWidth;
	public int mapHeight;

    /**
     * Draws one trip on the given map and fits the camera to it. The adapter is used only as the
     * context for the route colour. The map is cleared first. If the trip has no points, the map
     * stays empty and the camera is not moved. Does nothing when map is null.
     */
    public static void drawTripRoute(TripCardAdapter adapter, MapController map, int width, int height, int padding, BWTrip trip) {
        if (map == null) return;

        // Clear map overlays
        map.clear();

        // Add start/end markers and polyline to map
        List<LatLng> mapPoints = MapPointUtils.toLatLngList(trip.getMapPoints());
        if (!mapPoints.isEmpty()) {
            // The first and last converted points become the origin and destination pins.
            LatLng start = mapPoints.get(0);
            LatLng end = mapPoints.get(mapPoints.size() - 1);

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(start);
            markerOptions.icon(BitmapUtils.fromResource(R.drawable.origin_pin_icon));
            map.addMarker(markerOptions);

            markerOptions = new MarkerOptions();
            markerOptions.position(end);
            markerOptions.icon(BitmapUtils.fromResource(R.drawable.destination_pin_icon));
            map.addMarker(markerOptions);

            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.addAll(mapPoints);
            // The line width is in screen pixels, so the route looks thinner on denser screens.
            polylineOptions.width(7.0f);
            polylineOptions.color(androidx.core.content.ContextCompat.getColor(adapter.activity, R.color.primary1));
            map.addPolyline(polylineOptions);

            // Fit bounds
            LatLng swCorner = MapPointUtils.toLatLng(new Point(trip.getSouthWestLat(), trip.getSouthWestLng()));
            LatLng neCorner = MapPointUtils.toLatLng(new Point(trip.getNorthEastLat(), trip.getNorthEastLng()));
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(swCorner);
            builder.include(neCorner);

            LatLngBounds bounds = builder.build();
            // cameraForBounds receives the caller's width, height and padding. The thumbnail path
            // and a live card can therefore fit the same bounds to different view sizes.
            map.moveCamera( BitmapUtils.cameraForBounds(bounds, width, height, padding) );
        }
    }

    /** call from the ui thread to update fragment map */
	public static void updateTripMap(TripCardAdapter thiz, TripViewHolder tvHolder, int index) {
        // Reset event-related controls
        tvHolder.scoreLoaded = false;
        tvHolder.clearEventLists();

        // Without a map fragment (thumbnail mode) only the reset above happens.
        if (tvHolder.mapFragment != null) {
            // Attach a new map listener for the activity: it builds the event markers' info windows.
            ActivityReference activityRef = new ActivityReference(thiz.activity);
            // A new info window adapter is set on every call, wrapping the current activity.
            tvHolder.mapFragment.delegate.setInfoWindowAdapter( new InfoWindowAdapterWrapper(activityRef) );

            // Create new trip play controller
            RouteCameraAnimator currentController = tvHolder.routeOverlay;
            // The running animator is stopped before the reference is replaced, so the old and new
            // animators are not both moving the same map's camera.
            if (currentController != null) {
                if (currentController.isAnimating()) {
                    currentController.stopAnimation();
                }
            }

            // The animator is built from the holder's current trip points, together with the index
            // passed in by the caller.
            tvHolder.routeOverlay = new RouteCameraAnimator(tvHolder.mapFragment, index, tvHolder.trip.getMapPoints());
        }
    }

    /**
     * Sizes a card from the fixed heights in its layout params, so those params must hold pixel
     * values and not MATCH_PARENT or WRAP_CONTENT. Example: header 100 + footer 80 + visible score
     * 120 = 300. In list mode with a parent 1600 px tall, a maxCardHeight of 960 and density 3,
     * the map gets 1600 − 300 − 15 = 1285 and the card 1585.
     */
    public final void adjustCardLayout(TripViewHolder tvHolder) {
        // Display map
        int headerHeight = tvHolder.headerLayout.getLayoutParams().height;
        int footerHeight = tvHolder.footerLayout.getLayoutParams().height;
        int mapHeight;
        int totalHeight = headerHeight + footerHeight;

        // The score row counts toward the height only when scores are enabled and this trip's main
        // score is above 0. Otherwise the row is GONE and takes no space.
        if (showScore && tvHolder.trip.getScoreMain() > 0) {
            totalHeight += (tvHolder.scoreLayout.getLayoutParams().height);
            tvHolder.scoreLayout.setVisibility(View.VISIBLE);
        } else {
            tvHolder.scoreLayout.setVisibility(View.GONE);
        }

        if (showEvents) {
            totalHeight += (tvHolder.eventsLayout.getLayoutParams().height);
            tvHolder.eventsLayout.setVisibility(View.VISIBLE);
        } else {
            tvHolder.eventsLayout.setVisibility(View.GONE);
        }

        if (isTripListMode) {
            // enough space for header/footer/map
            int effectiveHeight = ((View) listView.getParent()).getHeight();
            mapHeight = maxCardHeight;
            if (effectiveHeight > maxCardHeight) {
                mapHeight = effectiveHeight - totalHeight - (int) (screenDensity * 5.0f);
            }
        } else {
            // Outside list mode the map always gets the fixed minimum height.
            mapHeight = minCardHeight;
        }

        // The map height is added last, because in list mode it was derived from the other parts'
        // total.
        totalHeight += mapHeight;
        ViewGroup.LayoutParams cardParams = tvHolder.mainLayout.getLayoutParams();
        cardParams.height = totalHeight;
        tvHolder.mainLayout.setLayoutParams(cardParams);

        ViewGroup.LayoutParams mapParams = tvHolder.mapLayout.getLayoutParams();
        mapParams.height = mapHeight;
        tvHolder.mapLayout.setLayoutParams(mapParams);
    }


    /** Formats the calendar's time in the calendar's own time zone. */
    private String formatInZone(Calendar cal, int flags) {
        // formatDateRange is given the same start and end, so it formats one instant, in the
        // calendar's own zone id rather than the device default. A fresh Formatter is used on each
        // call because formatDateRange appends to the one it is given.
        long millis = cal.getTimeInMillis();
        return DateUtils.formatDateRange(activity, new Formatter(new StringBuilder(50), Locale.getDefault()),
                millis, millis, flags, cal.getTimeZone().getID()).toString();
    }

    /** Will be called at UI runnable */
	@Override
	public final View getView(int index, View convertView, ViewGroup parent) {
		// Get the trip at this position in the array
		final BWTrip theTrip = getItem(index);
		TripViewHolder tvHolder;

		// Check if an existing view is being reused / otherwise "inflate" the view
		if (convertView == null) { // view not previously created.
			// The card is inflated with attachToRoot false, because the ListView attaches returned
			// rows itself.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_trip_card, parent, false);

			tvHolder = new TripViewHolder();

            tvHolder.distanceText = (TextView)convertView.findViewById(R.id.distance_text_view);
            tvHolder.timeText = (TextView)convertView.findViewById(R.id.time_text_view);
            tvHolder.monthText = (TextView)convertView.findViewById(R.id.month_text_view);
            tvHolder.dayText = (TextView)convertView.findViewById(R.id.day_text_view);
            tvHolder.startTimeText = (TextView)convertView.findViewById(R.id.start_time);
            tvHolder.endTimeText = (TextView)convertView.findViewById(R.id.end_time);
            tvHolder.startAddressText = (TextView)convertView.findViewById(R.id.start_address);
            tvHolder.endAddressText = (TextView)convertView.findViewById(R.id.end_address);
            tvHolder.visibleToText= (TextView)convertView.findViewById(R.id.text_view_visible_to);
            tvHolder.onDutyText = (TextView)convertView.findViewById(R.id.text_view_on_duty);
            tvHolder.tagText = (TextView)convertView.findViewById(R.id.text_view_tag);
            tvHolder.sampleDriveLayout = (RelativeLayout)convertView.findViewById(R.id.sample_drive_layout);
            tvHolder.mapImage = (ImageView)convertView.findViewById(R.id.map_image);
            tvHolder.mapView = (LinearLayout)convertView.findViewById(R.id.map_view);
            tvHolder.tagTripButton = (ImageButton)convertView.findViewById(R.id.tag_trip_button);
            tvHolder.debugReportButton = (ImageButton)convertView.findViewById(R.id.id_debug_report_button);
            tvHolder.stopMonitoringButton = (Button)convertView.findViewById(R.id.id_stop_monitoring_button);

            tvHolder.playButton = (ImageButton)convertView.findViewById(R.id.play_button);
            // The play icon is tinted with the accent colour once, at inflation.
            Drawable playButtonDrawable = androidx.core.content.ContextCompat.getDrawable(this.activity, R.drawable.play_pause);
            Drawable coloredDrawable = DrawableTint.tint( playButtonDrawable, androidx.core.content.ContextCompat.getColor(this.activity, R.color.accent1) );
			tvHolder.playButton.setImageDrawable(coloredDrawable);
			ThemeManager themeManager = (ThemeManager)this.activity.getServiceContainer().getService(29);
			themeManager.styleButton( tvHolder.stopMonitoringButton );

            // Set custom fonts
            Typeface regular = TypefaceCache.getTypeface(this.activity, "fonts/Lato-Regular.ttf");
            Typeface bold = TypefaceCache.getTypeface(this.activity, "fonts/Lato-Bold.ttf");
            tvHolder.distanceText.setTypeface(regular);
            tvHolder.timeText.setTypeface(regular);
            tvHolder.monthText.setTypeface(regular);
            tvHolder.dayText.setTypeface(regular);
            tvHolder.startTimeText.setTypeface(bold);
            tvHolder.endTimeText.setTypeface(bold);
            tvHolder.startAddressText.setTypeface(regular);
            tvHolder.endAddressText.setTypeface(regular);
            tvHolder.visibleToText.setTypeface(regular);
            tvHolder.onDutyText.setTypeface(regular);
            tvHolder.tagText.setTypeface(regular);

			convertView.setTag(tvHolder);

			tvHolder.mainLayout = (LinearLayout)convertView.findViewById(R.id.main_layout);         // main layout
			tvHolder.headerLayout = (LinearLayout)convertView.findViewById(R.id.header_layout);     // header layout
			tvHolder.mapLayout = (RelativeLayout)convertView.findViewById(R.id.map_layout);             // map layout
			tvHolder.scoreLayout = (LinearLayout)convertView.findViewById(R.id.score_layout);      // score layout
			tvHolder.eventsLayout = (LinearLayout)convertView.findViewById(R.id.events_layout);    // events layout
			tvHolder.footerLayout = (LinearLayout)convertView.findViewById(R.id.footer_layout);    // footer layout

			// initialize score layout
			tvHolder.scoreMainText = (TextView)convertView.findViewById(R.id.score_main_text);
			tvHolder.scoreSub1Text = (TextView)convertView.findViewById(R.id.score_sub1_text);
			tvHolder.scoreSub2Text = (TextView)convertView.findViewById(R.id.score_sub2_text);

            TextView scoreMainTitle = (TextView)convertView.findViewById(R.id.score_main_title); 	// score (main)
            TextView scoreSaf1Title = (TextView)convertView.findViewById(R.id.score_sub1_title); 	// score (subscore 1)
            TextView scoreSaf2Title = (TextView)convertView.findViewById(R.id.score_sub2_title); 	// score (subscore 2)

			// Set titles according to scoring type
			final Context c = getContext();
            // Score titles always use the DEFAULT report type, whatever the trip.
            final BWScoreReportType scoreType = BWScoreReportType.DEFAULT;

            scoreMainTitle.setText( BWScoreReport.getScoreMainName(c, scoreType) );
            scoreSaf1Title.setText( BWScoreReport.getScoreSub1Name(c, scoreType) );
            scoreSaf2Title.setText( BWScoreReport.getScoreSub2Name(c, scoreType) );

			// Set font style
			scoreMainTitle.setTypeface(regular);
			scoreSaf1Title.setTypeface(regular);
			scoreSaf2Title.setTypeface(regular);
			tvHolder.scoreMainText.setTypeface(regular);
			tvHolder.scoreSub1Text.setTypeface(regular);
			tvHolder.scoreSub2Text.setTypeface(regular);

			///////////////////////////////////////////////
			// initialize events layout (checkboxes)
            int textColor = R.color.dark_gray;

			tvHolder.accelLayout = (LinearLayout)convertView.findViewById(R.id.layout_accel);
			tvHolder.brakeLayout = (LinearLayout)convertView.findViewById(R.id.layout_brake);
			tvHolder.turnLayout = (LinearLayout)convertView.findViewById(R.id.layout_turn);
			tvHolder.speedLayout = (LinearLayout)convertView.findViewById(R.id.layout_speed);
			tvHolder.phoneLayout = (LinearLayout)convertView.findViewById(R.id.layout_phone);

			tvHolder.accelImage = (ImageView)convertView.findViewById(R.id.image_accel);
			tvHolder.brakeImage = (ImageView)convertView.findViewById(R.id.image_brake);
			tvHolder.turnImage = (ImageView)convertView.findViewById(R.id.image_turn);
			tvHolder.speedImage = (ImageView)convertView.findViewById(R.id.image_speed);
			tvHolder.phoneImage = (ImageView)convertView.findViewById(R.id.image_phone);

			tvHolder.accelText = (TextView)convertView.findViewById(R.id.text_accel);
			tvHolder.brakeText = (TextView)convertView.findViewById(R.id.text_brake);
			tvHolder.turnText = (TextView)convertView.findViewById(R.id.text_turn);
			tvHolder.speedText = (TextView)convertView.findViewById(R.id.text_speed);
			tvHolder.phoneText = (TextView)convertView.findViewById(R.id.text_phone);

			// Set text font and color
			tvHolder.accelText.setTypeface(regular);
			tvHolder.brakeText.setTypeface(regular);
			tvHolder.turnText.setTypeface(regular);
			tvHolder.speedText.setTypeface(regular);
			tvHolder.phoneText.setTypeface(regular);

			tvHolder.accelText.setTextColor(androidx.core.content.ContextCompat.getColor(this.activity, textColor));
			tvHolder.brakeText.setTextColor(androidx.core.content.ContextCompat.getColor(this.activity, textColor));
			tvHolder.turnText.setTextColor(androidx.core.content.ContextCompat.getColor(this.activity, textColor));
			tvHolder.speedText.setTextColor(androidx.core.content.ContextCompat.getColor(this.activity, textColor));
			tvHolder.phoneText.setTextColor(androidx.core.content.ContextCompat.getColor(this.activity, textColor));

            // Set up checkbox icon style
            final ColorStateList tintList = new ColorStateList(
                    new int[][] { new int[] { android.R.attr.state_selected }, new int[0] },
                    new int[] { androidx.core.content.ContextCompat.getColor(this.activity, R.color.accent1), androidx.core.content.ContextCompat.getColor(this.activity, R.color.dark_gray) }
            );

                // Use ColorStateList with Vector drawables
                Drawable drawable = androidx.core.content.ContextCompat.getDrawable(this.activity, R.drawable.event_accel);
                // The same tint list is used for all five icons and labels, so changing a view's
                // selected state switches it between the two colours.
                Drawable tintedDrawable = DrawableTint.tintList( drawable, tintList );
                tvHolder.accelImage.setImageDrawable( tintedDrawable );

                drawable = androidx.core.content.ContextCompat.getDrawable(this.activity, R.drawable.event_brake);
                tintedDrawable = DrawableTint.tintList( drawable, tintList );
                tvHolder.brakeImage.setImageDrawable( tintedDrawable );

                drawable = androidx.core.content.ContextCompat.getDrawable(this.activity, R.drawable.event_turn_right);
                tintedDrawable = DrawableTint.tintList( drawable, tintList );
                tvHolder.turnImage.setImageDrawable( tintedDrawable );

                drawable = androidx.core.content.ContextCompat.getDrawable(this.activity, R.drawable.event_speed);
                tintedDrawable = DrawableTint.tintList( drawable, tintList );
                tvHolder.speedImage.setImageDrawable( tintedDrawable );

                drawable = androidx.core.content.ContextCompat.getDrawable(this.activity, R.drawable.event_phone);
                tintedDrawable = DrawableTint.tintList( drawable, tintList );
                tvHolder.phoneImage.setImageDrawable( tintedDrawable );

                // Set text colors as well
                tvHolder.accelText.setTextColor( tintList );
                tvHolder.brakeText.setTextColor( tintList );
                tvHolder.turnText.setTextColor( tintList );
                tvHolder.speedText.setTextColor( tintList );
                tvHolder.phoneText.setTextColor( tintList );

			// Each inflated card in list mode gets its own map fragment. It is added without a
			// container, and executePendingTransactions runs the commit at once so that
			// bwMap.getView can be read on the next lines and placed in the card.
			if (isTripListMode) {
				// BWMap fragment inserted into layout
				MapFragment bwMap = new MapFragment();
				FragmentManager fm = activity.getSupportFragmentManager();
				androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
				ft.add(bwMap, null);
				ft.commit();
				activity.getSupportFragmentManager().executePendingTransactions();
                bwMap.host = new MapParentHolder(this);

                // Register callback after the map has been displayed
                bwMap.getMapAsync(new TripMapReadyCallback(this, bwMap, tvHolder, theTrip));

				View mapView = bwMap.getView();
                tvHolder.mapView.addView(mapView);

				// The static image is hidden so it does not cover the live map.
				tvHolder.mapImage.setVisibility(View.GONE); // make image view invisible so it doesn't interfere
				tvHolder.mapView.setVisibility(View.VISIBLE);

                tvHolder.playButton.setOnClickListener( new SuggestedToggleClickListener(tvHolder) );
			} else {
				// Thumbnail mode shows only the image, so there is nothing for the play button to
				// control.
				tvHolder.mapImage.setVisibility(View.VISIBLE);
				tvHolder.mapView.setVisibility(View.GONE);
				tvHolder.playButton.setVisibility(View.GONE);
			}

			// The detail click is attached only at inflation, so a change to showDetail later
			// reaches only newly inflated cards.
			if (showDetail) {
				tvHolder.mapLayout.setOnClickListener(new TripDetailsClickListener(this, tvHolder));
			}

            final Button stopMonitoringButton = tvHolder.stopMonitoringButton;
            stopMonitoringButton.setOnClickListener(new StopMonitoringClickListener(this, tvHolder, stopMonitoringButton));

            // The debug report button is hidden on every card.
            tvHolder.debugReportButton.setVisibility(View.GONE);
            tvHolder.tagTripButton.setOnClickListener(new TripTagMenuClickListener(this, tvHolder));

			// set up event checkboxes
			if (showEvents) {
				tvHolder.accelLayout.setOnClickListener(new SelectAllClickListener(this, tvHolder));
				tvHolder.brakeLayout.setOnClickListener(new SelectAllClickListener2(this, tvHolder));
				tvHolder.turnLayout.setOnClickListener(new SelectToggleClickListener(this, tvHolder));
				tvHolder.speedLayout.setOnClickListener(new SelectAllClickListener3(this, tvHolder));
				tvHolder.phoneLayout.setOnClickListener(new SelectOnlyClickListener(this, tvHolder));
			}
		} else {
			tvHolder = (TripViewHolder)convertView.getTag();
		}

        // Must run before tvHolder.trip is replaced, since it compares against the row's previous
        // trip. Example: a recycled view that showed trip A with 120 points, now bound to trip A
        // with 135 points, is not unchanged, so the map or thumbnail is refreshed.
        final boolean tripUnchanged = (tvHolder.trip != null && theTrip.getId().toString().equals(tvHolder.trip.getId().toString())
                && tvHolder.trip.getMapPoints().size() == theTrip.getMapPoints().size());

        tvHolder.trip = theTrip;

        // Update layout
        adjustCardLayout(tvHolder);

        final BWTrip trip = tvHolder.trip;

        // Set date views
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(trip.getStartTimeZone());
        cal.setTimeInMillis(trip.getStartTime());

        tvHolder.monthText.setText(
                formatInZone(cal, DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_WEEKDAY));
        tvHolder.dayText.setText(
                formatInZone(cal, DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH
                | DateUtils.FORMAT_SHOW_DATE));


        View stopMonitoringButton = tvHolder.stopMonitoringButton;
        // Both branches set visibility, activation and clickability, because a recycled view may
        // still hold the previous trip's state.
        if (trip.getManualMonitoring()) {
            stopMonitoringButton.setVisibility(View.VISIBLE);
            stopMonitoringButton.setActivated(true);
            stopMonitoringButton.setClickable(true);
        } else {
            stopMonitoringButton.setVisibility(View.GONE);
            stopMonitoringButton.setActivated(false);
            stopMonitoringButton.setClickable(false);
        }

        tvHolder.distanceText.setText( DistanceFormatter.formatDistanceShort(getContext(), trip.getDistanceMeters()) );
        // Duration is the end time minus the start time in milliseconds.
        tvHolder.timeText.setText( TimeFormatter.formatDuration(this.activity, trip.getEndTime() - trip.getStartTime()) );

        // for dummy trips, add "sample drive" text
        BWTrip vhTrip = tvHolder.trip;

        // Make "sample" layout visible for dummy trips, and "tag" text visible for others
        View sampleLayout = tvHolder.sampleDriveLayout;
        View tagTripView = tvHolder.tagText;
        // INVISIBLE rather than GONE keeps the hidden view's space, so the card layout does not
        // shift between sample and real trips.
        if (vhTrip.getIsDummy()) {
            sampleLayout.setVisibility(View.VISIBLE);
            sampleLayout.bringToFront();

            // hide trip tag view
            tagTripView.setVisibility(View.INVISIBLE);

        } else {
            sampleLayout.setVisibility(View.INVISIBLE);

            tagTripView.setVisibility(View.VISIBLE);
            tagTripView.bringToFront();
        }

        tvHolder.tagText.setText(tvHolder.trip.getTagDisplayable(this.activity));

        // Show who this trip is "visible to"
        TextView visible = tvHolder.visibleToText;
        visible.bringToFront();
        TextView onDuty = tvHolder.onDutyText;
        onDuty.bringToFront(); // Make the text above the highlight

        // Get the organizations this trip is visible to (string of the form "<ORG1> | <ORG2 >| ...")
        ArrayList<BWOrganization> orgsTo = vhTrip.getOrganizations();

        StringBuilder visibleToString;
        // Three cases: no organizations with category ONDUTY hides both labels; no organizations
        // otherwise shows the "visible to me" and off-duty strings; any organizations show the
        // visible_to prefix with names joined by " | " (for A and B, prefix + "A | B") plus the
        // on-duty string.
        if (orgsTo.size() == 0) { // trip is visible to myself
            String categoryId = vhTrip.getTripCategoryId();
            if (categoryId.equals("ONDUTY")) {
                visible.setVisibility(View.INVISIBLE);
                onDuty.setVisibility(View.INVISIBLE);
            } else {
                visible.setVisibility(View.VISIBLE);
                visibleToString = new StringBuilder(activity.getResources().getString(R.string.visible_to_me));
                visible.setText(visibleToString.toString());

                onDuty.setVisibility(View.VISIBLE);
                onDuty.setText(activity.getResources().getString(R.string.off_duty));
            }
        } else {
            // Loop through organizations
            visibleToString = new StringBuilder(activity.getResources().getString(R.string.visible_to));
            int numOrgs = orgsTo.size();
            // The delimiter is skipped after the last name, so one organization gives just the
            // prefix and its name.
            for (int i = 0; i < numOrgs; i++) {
                visibleToString.append(orgsTo.get(i).getName());
                if (i != numOrgs-1) {   // not at end
                    visibleToString.append(" | ");  // add delimiter
                }
            }

            visible.setVisibility(View.VISIBLE);
            visible.setText(visibleToString.toString());

            onDuty.setVisibility(View.VISIBLE);
            onDuty.setText(activity.getResources().getString(R.string.on_duty));
        }

        // The map redraw and the thumbnail load below are skipped only when the same trip with the
        // same point count is bound again.
        if (tripUnchanged) {
            // our views are already up to date, there is no need to update them
        } else {
            if (isTripListMode) {
                // post update to UI thread
                activity.runIfActive(new ComputeSpacingRunnable(this, tvHolder));
            } else {
                // load the small map
                ImageView mapImage = tvHolder.mapImage;
                // The old bitmap is cleared first, so a recycled view never shows the previous
                // trip's thumbnail while the new one loads.
                mapImage.setImageBitmap(null);
                TripThumbnailCallback imageLoadCallback = new TripThumbnailCallback(this, theTrip, tvHolder, mapImage);
                CachedImageRequest imageRequest = new CachedImageRequest(ImageCache.getInstance(this.activity.getApplicationContext()), imageLoadCallback, this.activity);
                String cacheKey = theTrip.smallMapImageCacheKey();
                // Only the in-memory cache is checked. A hit is passed to onImageLoaded, and a
                // miss goes straight to onImageError with a message; no other fetch is made here.
                if (imageRequest.callback != null) {
                    Bitmap bitmap = imageRequest.cache.getBitmap(cacheKey);
                    if (bitmap != null) {
                        imageRequest.onImageLoaded(bitmap);
                    } else {
                        imageRequest.onImageError("Unable to fetch image - not in cache");
                    }
                }
            }
        }

        // set up trip score display
        if (showScore) {
            // set score values
            tvHolder.scoreMainText.setText(String.valueOf(trip.getScoreMain()));
            tvHolder.scoreSub1Text.setText(String.valueOf(trip.getScoreSub1()));
            tvHolder.scoreSub2Text.setText(String.valueOf(trip.getScoreSub2()));

            // refresh the score from telematics
            if (showPassengerButton) {
                TripService service = this.tripService;
                UUID tripId = trip.getId();
                TripActionListener scoreListener = new TripActionListener(this, trip, tvHolder);
                Diag.d("TripService", "refreshTripScore");
                ActivityManager.GetTripScore(tripId, new DriveScoreLoader(service, tripId, scoreListener));
            }
        }

        // scoreLoaded is set before the request is sent, so a rebind before the reply does not
        // send a second request.
        if (fetchEvents && !tvHolder.scoreLoaded) {
            tvHolder.scoreLoaded = true;
            String tripId = trip.getId().toString();
            TripEventPlotter eventPlotter = new TripEventPlotter(this, trip, tvHolder);
            ActivityManager.GetTripTelematicsEvents(tripId, new TelematicsEventsListener(eventPlotter));
        }

        // display start and end time
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(theTrip.getStartTimeZone());
        calendar.setTimeInMillis(theTrip.getStartTime());
        tvHolder.startTimeText.setText(formatInZone(calendar, DateUtils.FORMAT_SHOW_TIME));

        calendar.setTimeZone(theTrip.getEndTimeZone());
        calendar.setTimeInMillis(theTrip.getEndTime());
        tvHolder.endTimeText.setText(formatInZone(calendar, DateUtils.FORMAT_SHOW_TIME));

        String addressLoadingText = activity.getResources().getString(R.string.loading);
        BaseFragmentActivity runnableContext = this.activity;
        // RowUpdateSource gets the loading text and the holder, so the address handlers can write
        // into this row when lookups finish.
        RowUpdateSource rowUpdate = new RowUpdateSource(this, theTrip, tvHolder, addressLoadingText);

        // A stored address is shown at once. Otherwise the loading text appears and the first map
        // point is resolved, or null is passed when the trip has no points.
        if (theTrip.hasStartAdd()) {
            // We already have the formatted addresses
            rowUpdate.showStartAddress(theTrip.getStartAddress());
        } else {
            rowUpdate.showStartAddress(addressLoadingText);
            AddressResolver.resolveAddress(runnableContext,
                    theTrip.getMapPoints().size() > 0 ? theTrip.getMapPoints().get(0) : null,
                    new TripAddressStartHandler(rowUpdate));
        }

        // The end address follows the same rule, using the last map point.
        if (theTrip.hasEndAdd()) {
            rowUpdate.showEndAddress(theTrip.getEndAddress());
        } else {
            rowUpdate.showEndAddress(addressLoadingText);
            AddressResolver.resolveAddress(runnableContext,
                    theTrip.getMapPoints().size() > 0 ? theTrip.getMapPoints().get( theTrip.getMapPoints().size() - 1) : null,
                    new TripAddressEndHandler(rowUpdate));
        }

        // Set up "tag as passenger" button and button image
        View tagTripButton = tvHolder.tagTripButton;
        // The tag button shows only for real trips and only when the client config enables the
        // passenger button; a null config hides it.
        BWClientConfig clientConfig = configProvider.getClientConfig();
        boolean showAssignTripPassengerButton = clientConfig != null && clientConfig.showPassengerButton();
        if (!theTrip.getIsDummy() && showAssignTripPassengerButton) {
            tagTripButton.bringToFront();
            tagTripButton.setVisibility(View.VISIBLE);
        } else {
            tagTripButton.setVisibility(View.GONE);
        }

        ImageView tagIcon = tvHolder.tagTripButton;
        final String tripTag = vhTrip.getTag();
        int tagIconId;
        // Any tag outside the listed values falls to default, which shares the DRIVER icon.
        switch (tripTag) {
            case "DRIVER":
            default:
                tagIconId = R.drawable.trip_tag_driver;
                break;

            case "PASSENGER":
                tagIconId = R.drawable.trip_tag_passenger;
                break;

            case "WATER":
                tagIconId = R.drawable.trip_tag_water;
                break;

            case "PUBLIC_TRANSPORT":
                tagIconId = R.drawable.trip_tag_public_transportation;
                break;

            case "OTHER":
                tagIconId = R.drawable.trip_tag_other;
                break;
        }

        // The icon is reset on every binding, so a recycled view does not keep the previous trip's
        // tag image.
        tagIcon.setImageDrawable( androidx.core.content.ContextCompat.getDrawable(this.activity, tagIconId) );

		return convertView;
	}

}
