/*
 * Lists the planner's route addresses as rows built in code, each a fixed-width badge followed by
 * a one-line address. The badge depends on the row's position against the list size, so the origin
 * and destination symbols follow whichever rows are first and last. The text falls back from
 * primary text to full address to a numbered placeholder. A tap reports the row's current position
 * and the list size to the listener.
 */
package app.journey2;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.JourneyAddress;

import app.core.TypefaceCache;
import compat.DrawableLoader;

/**
 * The journey planner's addresses in route order, each row 46 dp high: a badge (the origin symbol
 * first, the destination symbol last, the stop's place in the route between), then the chosen place or, while
 * empty, "Address n". A tap on a row starts editing it.
 */
public final class DirectionsAdapter extends ListAdapter<JourneyAddress, DirectionsAdapter.DirectionViewHolder> {

    public interface DirectionsAdapterListener {
        void onDeleteClicked(int index);

        void onMoveClicked(int fromPosition, int toPosition);

        void onSelectChanged(int selectedIndex, int stepNumber);

        /**
         * index is the tapped row's position; count is the number of rows at tap time, e.g. 3 for
         * an origin, one stop and a destination.
         */
        void onStartEdit(int index, int count);
    }

    /** Rows are the same when they hold the same address object; the planner replaces a row's object to change it. */
    public static final DiffUtil.ItemCallback<JourneyAddress> DIFF_CALLBACK =
            new DiffUtil.ItemCallback<JourneyAddress>() {
                @Override
                public boolean areItemsTheSame(@NonNull JourneyAddress oldItem, @NonNull JourneyAddress newItem) {
                    // Identity, not equals: two address objects with the same fields still count
                    // as different rows, so replacing one shows as a removal plus an insertion.
                    return oldItem == newItem;
                }

                @Override
                public boolean areContentsTheSame(@NonNull JourneyAddress oldItem, @NonNull JourneyAddress newItem) {
                    // Reached only for the same object, so contents always compare equal; a change
                    // made by mutating an object in place is not redrawn when a list is submitted.
                    return oldItem == newItem;
                }
            };

    public DirectionsAdapterListener listener;

    public DirectionsAdapter() {
        super(DIFF_CALLBACK);
    }

    @NonNull
    @Override
    public DirectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DirectionViewHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull DirectionViewHolder holder, int position) {
        final Context context = holder.itemView.getContext();
        final JourneyAddress address = getItem(position);
        // A one-row list takes the first branch, so its only row shows the origin symbol.
        final int last = getItemCount() - 1;
        // With four rows: position 0 gets the origin symbol, 3 the destination symbol, and 1 and 2
        // show 2 and 3.
        if (position == 0) {
            holder.badgeView.setText(context.getText(R.string.origin_symbol));
            holder.badgeView.setTextColor(DrawableLoader.getColor(context, R.color.blue_2));
        } else if (position == last) {
            holder.badgeView.setText(context.getText(R.string.destination_symbol));
            holder.badgeView.setTextColor(DrawableLoader.getColor(context, R.color.red_2));
        } else {
            // The same number as the stop's marker on the map: its place in the route, from 1.
            holder.badgeView.setText(String.valueOf(position + 1));
            holder.badgeView.setTextColor(DrawableLoader.getColor(context, R.color.black));
        }
        // Fallbacks in order: primary text, then the full address, then the AddressIndex string
        // with position + 1, so an empty third row gets index 3.
        final CharSequence text = address.getPrimaryText() != null ? address.getPrimaryText() : address.getAddress();
        holder.addressView.setText(text != null ? text : context.getString(R.string.AddressIndex, position + 1));
    }

    public final class DirectionViewHolder extends RecyclerView.ViewHolder {

        public final TextView badgeView;
        public final TextView addressView;

        public DirectionViewHolder(final Context context) {
            super(new LinearLayout(context));
            final LinearLayout row = (LinearLayout) itemView;
            final float density = context.getResources().getDisplayMetrics().density;
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // Fixed row height: 46 dp is 138 px at density 3.0.
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(46 * density)));
            final Typeface typeface = TypefaceCache.getTypeface(context, "fonts/Lato-Regular.ttf");
            badgeView = new TextView(context);
            badgeView.setTypeface(typeface, Typeface.BOLD);
            badgeView.setGravity(Gravity.CENTER);
            addressView = new TextView(context);
            addressView.setTypeface(typeface);
            addressView.setMaxLines(1);
            // The badge column is 40 dp wide; the address takes the remaining width through its
            // weight of 1 over a zero base width.
            row.addView(badgeView, new LinearLayout.LayoutParams(Math.round(40 * density), ViewGroup.LayoutParams.WRAP_CONTENT));
            row.addView(addressView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at tap time, so a row moved since binding still reports where it now
                    // is; NO_POSITION during a pending update, or a null listener, skips the tap.
                    final int position = getBindingAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && listener != null) {
                        listener.onStartEdit(position, getItemCount());
                    }
                }
            });
        }
    }
}
