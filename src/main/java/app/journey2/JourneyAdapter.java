/*
 * Shows journeys as cards, each with a title, distance, duration, a nested list of stops, a
 * navigate button and a map image. Binding a journey pushes it into a per-card view model. That
 * view model's stops and segments observers store their lists on the holder and call updateCard.
 * updateCard requests a map tile only after both lists have arrived and the static image size has
 * been measured by a layout pass. The tile comes back through a callback that checks the journey
 * id, because holders are recycled.
 */
package app.journey2;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.map.delegate.MapPointUtils;

import com.aware360.iDriveAware.R;

import app.util.TimeFormatter;

import app.ui.MapBaseActivity;
import app.ui.Navigator;

import app.service.DistanceFormatter;

import app.core.TypefaceCache;

import app.journeys.store.JourneyEntity;
import app.journeys.store.JourneyStop;
import app.journeys.store.PointType;

import w2.JourneyViewModel;

import x2.BitmapCallback;

import app.mapitems.MapItem;
import app.mapitems.MarkerItem;
import app.mapitems.RouteItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public final class JourneyAdapter extends ListAdapter<JourneyEntity, JourneyAdapter.JourneyViewHolder> {

    /**
     * Cards are matched by id, which must be non-null, so an edited journey keeps its card;
     * sameValuesAs then decides whether the card is redrawn.
     */
    public static final DiffUtil.ItemCallback<JourneyEntity> DIFF_CALLBACK =
            new DiffUtil.ItemCallback<JourneyEntity>() {

                @Override
                public final boolean areItemsTheSame(
                        @NonNull JourneyEntity oldUser, @NonNull JourneyEntity newUser) {
                    return oldUser.id.equals(newUser.id);
                }

                @Override
                public final boolean areContentsTheSame(
                        @NonNull JourneyEntity oldUser, @NonNull JourneyEntity newUser) {
                    return oldUser.sameValuesAs(newUser);
                }
            };

    // image size
    public static int measuredWidth;
    /**
     * Width and height of a card's image view, static so that every holder shares them. Zero means
     * not yet measured, and updateCard does nothing until both are non-zero. They are set from the
     * first layout and are not reset afterwards.
     */
    public static int measuredHeight;

    public JourneyAdapter() {
        super(DIFF_CALLBACK);
    }

    @NonNull
    @Override
    public final JourneyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflated without a parent, so the layout root's own params are dropped; the explicit
        // MATCH_PARENT width and WRAP_CONTENT height set below take their place.
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_journey, null);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);

        return new JourneyViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(@NonNull JourneyViewHolder holder, int position) {

        final JourneyEntity journey = this.getItem(position);

        // A rebind is skipped only when the holder already shows equal values and its tile has
        // loaded. A null drawable means the image never arrived, so the bind runs again.
        if ((holder.journey != null)
                && journey.sameValuesAs(holder.journey)
                && holder.imageView.getDrawable() != null) {

            return; // nothing to do
        }

        // reset
        holder.journey = journey;
        final Context context = holder.itemView.getContext();

        // Clearing both lists stops updateCard from drawing a tile from the previous journey's
        // stops before the new journey's lists arrive.
        holder.segments = null;
        holder.stops = null;

        // start observing cached data
        holder.viewModel.journey.setValue(holder.journey);

        // set data on views
        holder.titleView.setText(holder.journey.name);

        // The text is set now but stays hidden; the stops observer shows it once the journey has
        // more than one stop.
        String distanceStr = DistanceFormatter.formatDistanceShort(context, holder.journey.distance);
        holder.distanceView.setText(distanceStr);
        holder.distanceView.setVisibility(View.INVISIBLE);

        String durationStr = TimeFormatter.formatDuration(context, holder.journey.duration);
        holder.durationView.setText(durationStr);
        holder.durationView.setVisibility(View.INVISIBLE);
    }

    //--------------------------------------------------------------------------------------------

    public static final class JourneyViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;
        public final TextView distanceView;
        public final TextView durationView;
        public final ImageView imageView;

        public final RecyclerView recyclerView;
        /**
         * Obtained from the activity's ViewModelProvider with the item view's hash code as key, so
         * each card has its own instance, which lasts as long as the activity.
         */
        public final JourneyViewModel viewModel;

        public JourneyEntity journey; // derived from latest model

        public List<JourneyStop> stops; // derived from latest model
        public List<JourneyStop> segments; // derived from latest model

        public JourneyViewHolder(@NonNull View itemView) {
            super(itemView);

            Context context = itemView.getContext();

            titleView = itemView.findViewById(R.id.text_view_title);
            titleView.setVisibility(View.INVISIBLE);
            distanceView = itemView.findViewById(R.id.text_view_distance);
            durationView = itemView.findViewById(R.id.text_view_duration);
            imageView = itemView.findViewById(R.id.image_view);

            ImageButton navigateButton = itemView.findViewById(R.id.image_button_navigate);
            navigateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Context ctx = view.getContext();
                    Uri uri = null;
                    // The field is read once so that the checks and reads below all use the same
                    // list.
                    List<JourneyStop> localStops = stops;
                    // The first stop is used as the origin and the last as the destination. The
                    // stops in between, joined by '|', go in as waypoints. Example: stops A, B, C,
                    // D give origin A, destination D and waypoints "B|C"; URL-encoding turns the
                    // separator into %7C.
                    if ((localStops != null) && (localStops.size() >= 1)) {
                        // first stop is the origin, last stop the destination, the rest are waypoints
                        int localStopsCount = localStops.size();
                        String originAddr = localStops.get(0).address;
                        String destinationAddr = localStops.get(localStopsCount - 1).address;
                        StringBuilder sb = new StringBuilder();
                        for (int i = 1; i < localStops.size() - 1; i++) {
                            sb.append(localStops.get(i).address);
                            // No separator follows the last waypoint, which sits at index size -
                            // 2.
                            if (i != localStops.size() - 2) {
                                sb.append("|");
                            }
                        }
                        String waypoints = sb.toString();

                        String navStr = "https://www.google.com/maps/dir/?api=1";
                        try {
                            // With a single stop, only a destination is added to the URL.
                            if (localStopsCount > 1) {
                                navStr =
                                        navStr
                                                + "&origin="
                                                + URLEncoder.encode(originAddr, "UTF-8");
                            }
                            navStr =
                                    navStr
                                            + "&destination="
                                            + URLEncoder.encode(destinationAddr, "UTF-8");
                            if (localStopsCount > 2) {
                                navStr =
                                        navStr
                                                + "&waypoints="
                                                + URLEncoder.encode(waypoints, "UTF-8");
                            }
                        } catch (UnsupportedEncodingException ignored) {
                        }
                        uri = Uri.parse(navStr);
                    }
                    // uri is null while no stops have arrived or the list is empty, and then the
                    // no-route message is shown instead.
                    if (uri != null) {
                        Navigator.openUri(ctx, uri);
                    } else {
                        MapPointUtils.showNoRoute(ctx);
                    }
                }
            });

            // measure the image view once, then update the card
            if (JourneyAdapter.measuredHeight <= 0 || JourneyAdapter.measuredWidth <= 0) {
                final ViewTreeObserver vto = imageView.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public final void onGlobalLayout() {
                        // Remove so that we do not call this method multiple times
                        imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        JourneyAdapter.measuredWidth = imageView.getWidth();
                        JourneyAdapter.measuredHeight = imageView.getHeight();
                        updateCard(JourneyViewHolder.this);
                    }
                });
            }

            Typeface typefaceReg = TypefaceCache.getTypeface(itemView.getContext(), "fonts/Lato-Regular.ttf");
            titleView.setTypeface(typefaceReg);
            titleView.setVisibility(View.VISIBLE);
            distanceView.setTypeface(typefaceReg);
            distanceView.setVisibility(View.INVISIBLE);
            durationView.setTypeface(typefaceReg);
            durationView.setVisibility(View.INVISIBLE);

            // list of stops/segments ---------------------------------------------------

            recyclerView = itemView.findViewById(R.id.recycler_view);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);

            StepAdapter adapter = new StepAdapter();
            recyclerView.setAdapter(adapter);

            recyclerView.setHasFixedSize(false);

            FragmentActivity activity = (FragmentActivity) context;
            ViewModelProvider provider = new ViewModelProvider(activity);
            viewModel = provider.get(String.valueOf(itemView.hashCode()), JourneyViewModel.class);
            // The activity is the lifecycle owner, so updates arrive only while it is at least
            // started, and observation ends when it is destroyed.
            viewModel.stops.observe(activity, new Observer<List<JourneyStop>>() {
                @Override
                public final void onChanged(List<JourneyStop> stops) {
                    StepAdapter stepAdapter = (StepAdapter) recyclerView.getAdapter();
                    if (stepAdapter == null) {
                        return;
                    }
                    stepAdapter.submitList(stops);
                    JourneyViewHolder.this.stops = stops;
                    // With only one stop there is no route, so distance and duration stay hidden.
                    if (stops.size() > 1) {
                        distanceView.setVisibility(View.VISIBLE);
                        durationView.setVisibility(View.VISIBLE);
                    }
                    JourneyViewHolder.updateCard(JourneyViewHolder.this);
                }
            });
            viewModel.segments.observe(activity, new Observer<List<JourneyStop>>() {
                @Override
                public final void onChanged(List<JourneyStop> newSegments) {
                    // Segments can arrive before or after stops; updateCard waits for both.
                    segments = newSegments;
                    JourneyViewHolder.updateCard(JourneyViewHolder.this);
                }
            });
        }

        /**
         * Called by the stops observer, the segments observer and the measuring listener, in any
         * order; it returns quietly until the last of them has supplied its data.
         */
        public static void updateCard(JourneyViewHolder holder) {

            // wait for data and view measurements
            if ((holder.stops == null)
                    || (holder.segments == null)
                    || (JourneyAdapter.measuredHeight == 0)
                    || (JourneyAdapter.measuredWidth == 0)) {

                return;
            }

            Context context = holder.itemView.getContext();
            FragmentActivity activity = (FragmentActivity) context;
            // Tiles are requested only when the host is a MapBaseActivity; otherwise the image is
            // left as it was.
            if (activity instanceof MapBaseActivity) {
                MapBaseActivity mapActivity = (MapBaseActivity) activity;

                // show no tile (to reset in case there's an old one) ---------------------

                holder.imageView.setImageBitmap(null);

                // start loading new tile -------------------------------------------------

                final String journeyId = holder.journey.id;

                // One stop gives a marker image. A zero latitude or longitude leaves request null,
                // and that null is passed to loadTile as it is.
                if (holder.stops.size() == 1) {
                    JourneyStop step = holder.stops.get(0);
                    final double latitude = step.latitude;
                    final double longitude = step.longitude;
                    final PointType pointType = step.pointType;
                    final long index = step.index;
                    final int width = JourneyAdapter.measuredWidth;
                    final int height = JourneyAdapter.measuredHeight;
                    // The journey id captured here lets the callback drop a tile that arrives
                    // after the holder was rebound to another journey.
                    BitmapCallback callback = new SinglePointImageCallback(holder, journeyId);
                    MapItem request = null;
                    if ((latitude != 0.0d) && (longitude != 0.0d) && (width != 0) && (height != 0)) {
                        request = new MarkerItem(
                                latitude, longitude, pointType, index, width, height, callback);
                    }
                    mapActivity.loadTile(request);
                } else if (holder.stops.size() > 1) {

                    // Two or more stops give a route image built from stops and segments. An empty
                    // segment list leaves request null; with zero stops nothing is requested and
                    // the image stays cleared.
                    final int width = JourneyAdapter.measuredWidth;
                    final int height = JourneyAdapter.measuredHeight;

                    List<JourneyStop> stops = holder.stops;
                    List<JourneyStop> segments = holder.segments;
                    BitmapCallback callback = new RouteImageCallback(holder, journeyId);
                    MapItem request = null;
                    if (!stops.isEmpty() && !segments.isEmpty()) {
                        request = new RouteItem(
                                journeyId, width, height, stops, segments, callback);
                    }
                    mapActivity.loadTile(request);
                }
            }
        }
    }
}
