package app.journey3;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;

import app.map.MapController;

/**
 * Map animation callback that, once finished, moves the camera by the height
 * of up to two extra rows of the directions list plus the list's padding.
 */
public final class MapPaddingUpdater implements MapController.AnimationCallback {

    public final AddJourneyFragment fragment;
    public final int panelCount;

    public MapPaddingUpdater(AddJourneyFragment fragment, int panelCount) {
        this.fragment = fragment;
        this.panelCount = panelCount;
    }

    /**
     * A cancelled animation leaves the camera where it is.
     */
    @Override
    public void onCancel() {
        // No-op on cancel
    }

    @Override
    public void onFinish() {
        // Move the camera by the height of the extra rows plus the list's padding
        float density = fragment.getResources().getDisplayMetrics().density;
        // Rows beyond the first two, capped at two: panelCount 5 gives 2, 3 gives 1, and 2 or less
        // moves nothing.
        int extraRows = Math.min(panelCount - 2, 2);
        if (extraRows > 0) {
            // 46 dp per row in pixels plus the list padding, e.g. 2 rows at density 2.0 give 184
            // px plus both paddings.
            int height = (int) (extraRows * density * 46.0f
                    + fragment.directionsList.getPaddingBottom()
                    + fragment.directionsList.getPaddingTop());
            MapController map = fragment.googleMap;
            float offset = -height;
            // Scrolling up by the height lowers the route below the taller list.
            CameraUpdate update = CameraUpdateFactory.scrollBy(0.0f, offset);
            map.moveCamera(update);
        }
    }
}
