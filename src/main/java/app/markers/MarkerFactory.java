package app.markers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.aware360.iDriveAware.R;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import app.journeys.store.PointType;
import compat.DrawableLoader;

/**
 * Markers of journey stops, as on the journey planner and the journey tiles: a round badge
 * coloured like the stop list's icons, with the origin or destination symbol, or the number for a
 * stop in between. Later stops draw over earlier ones.
 */
public final class MarkerFactory {

    /** Badge diameter in dp. */
    private static final float BADGE_DP = 28.0f;

    private MarkerFactory() {
    }

    /**
     * A marker at position, labelled number for an intermediate stop, drawn at z-index number.
     * A null type gives the map's plain pin.
     */
    public static MarkerOptions create(final Context context, final LatLng position, final int number,
                                       final PointType type) {
        final MarkerOptions options = new MarkerOptions().position(position).zIndex(number);
        if (type == null) {
            return options;
        }
        final CharSequence label;
        final int color;
        switch (type) {
            case __step_start__:
                label = context.getText(R.string.origin_symbol);
                color = DrawableLoader.getColor(context, R.color.blue_2);
                break;
            case __step_end__:
                label = context.getText(R.string.destination_symbol);
                color = DrawableLoader.getColor(context, R.color.red_2);
                break;
            default:
                label = String.valueOf(number);
                color = DrawableLoader.getColor(context, R.color.black);
                break;
        }
        return options.icon(BitmapDescriptorFactory.fromBitmap(badge(context, label.toString(), color)))
                .anchor(0.5f, 0.5f);
    }

    private static Bitmap badge(final Context context, final String label, final int color) {
        final float density = context.getResources().getDisplayMetrics().density;
        final int size = Math.max(1, Math.round(BADGE_DP * density));
        final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(0xffffffff);
        paint.setTextSize(size * 0.5f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(label, size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2f, paint);
        return bitmap;
    }
}
