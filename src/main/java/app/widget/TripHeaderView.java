package app.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aware360.iDriveAware.R;
import com.mivaren.context.ActivityManager;
import com.mivaren.context.QueryHandler;

import app.core.TypefaceCache;
import app.service.DistanceFormatter;

/**
 * The head of the trip list: the distance driven this week, as the engine counts it. refresh asks
 * the engine again; the answer is written on the view's own thread, and a failed query leaves the
 * value empty.
 */
public class TripHeaderView extends LinearLayout {
    public final TextView titleView;
    public final TextView distanceView;

    public TripHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.view_size_10_dip);
        setPadding(padding, padding, padding, padding);
        Typeface regular = TypefaceCache.getTypeface(context, "fonts/Lato-Regular.ttf");
        titleView = new TextView(context);
        titleView.setTypeface(regular);
        titleView.setText(R.string.TotalDistance);
        distanceView = new TextView(context);
        distanceView.setTypeface(regular);
        distanceView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.text_size_28_sp));
        addView(titleView);
        addView(distanceView);
    }

    public void refresh() {
        ActivityManager.GetTripWeeklyDistance(new QueryHandler<Double>() {
            @Override
            public void Result(Double meters) {
                post(() -> distanceView.setText(
                        DistanceFormatter.formatDistanceShort(getContext(), meters == null ? 0 : meters)));
            }

            @Override
            public void OnFail(int code, String reason) {
                post(() -> distanceView.setText(""));
            }
        });
    }
}
