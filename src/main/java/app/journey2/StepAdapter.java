/*
 * Lists a journey's stops inside a journey card, one row per stop showing its address and a round
 * icon. The icon's background, text and text colour follow the stop's point type. Origin and
 * destination show symbols from string resources, while intermediate stops show a number. The
 * card's stops observer submits each new list, and this adapter diffs it against the previous one.
 */
package app.journey2;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import compat.DrawableLoader;

import com.aware360.iDriveAware.R;

import app.core.TypefaceCache;

import app.journeys.store.JourneyStop;

public final class StepAdapter extends ListAdapter<JourneyStop, StepAdapter.StepViewHolder> {

    public static final DiffUtil.ItemCallback<JourneyStop> DIFF_CALLBACK =
            new DiffUtil.ItemCallback<JourneyStop>() {

                @Override
                public final boolean areItemsTheSame(@NonNull JourneyStop oldUser, @NonNull JourneyStop newUser) {
                    // Stops match only when they are the same object, so a newly loaded list of
                    // equal but new objects is diffed as removals plus insertions.
                    return oldUser == newUser;
                }

                @Override
                public final boolean areContentsTheSame(
                        @NonNull JourneyStop oldUser, @NonNull JourneyStop newUser) {
                    return oldUser.equals(newUser);
                }
            };

    public StepAdapter() {
        super(DIFF_CALLBACK);
    }

    @NonNull
    @Override
    public final StepViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflated without a parent, so the explicit MATCH_PARENT width and WRAP_CONTENT height
        // below replace the layout root's params.
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_journey_stop, null);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);

        return new StepViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(@NonNull StepViewHolder holder, int position) {

        holder.step = this.getItem(position);
        Context context = holder.itemView.getContext();

        // update text view with addr
        holder.addressView.setText(holder.step.address);

        // update image view depending on step type
        switch (holder.step.pointType) {
            case __step_start__:
                holder.iconView.setBackground(DrawableLoader.getDrawable(context, R.drawable.journey_address_start));
                holder.iconView.setText(context.getText(R.string.origin_symbol));
                holder.iconView.setTextColor(DrawableLoader.getColor(context, R.color.blue_2));
                break;
            case __step_stop__:
                holder.iconView.setBackground(DrawableLoader.getDrawable(context, R.drawable.journey_address_intermediate));
                // Intermediate stops show index - 1; for example, a stop with index 2 shows 1.
                holder.iconView.setText(String.valueOf(holder.step.index - 1));
                holder.iconView.setTextColor(DrawableLoader.getColor(context, R.color.black));
                break;
            case __step_end__:
                holder.iconView.setBackground(DrawableLoader.getDrawable(context, R.drawable.journey_address_stop));
                holder.iconView.setText(context.getText(R.string.destination_symbol));
                holder.iconView.setTextColor(DrawableLoader.getColor(context, R.color.red_2));
                break;
            // Other point types leave the icon view as it was last bound.
            default:
                break;
        }
    }

    //--------------------------------------------------------------------------------------------

    public final class StepViewHolder extends RecyclerView.ViewHolder {

        public TextView iconView;
        public TextView addressView;

        public JourneyStop step; // derived from the latest model

        public StepViewHolder(@NonNull View itemView) {
            super(itemView);

            Context context = itemView.getContext();

            iconView = itemView.findViewById(R.id.text_view_icon);
            addressView = itemView.findViewById(R.id.text_view_address);

            // The typeface comes from the cache and is applied once per created view, not on every
            // bind.
            Typeface typeface = TypefaceCache.getTypeface(context, "fonts/Lato-Regular.ttf");
            addressView.setTypeface(typeface);
        }
    }
}
