package app.journey3;

import app.map.delegate.MapPointUtils;
import com.google.android.gms.tasks.OnFailureListener;

/**
 * Failure handler for search requests in AddJourneyFragment; reports the
 * error only if the request belongs to the latest query.
 */
public final class StaleQueryFailureHandler implements OnFailureListener {

    public final AddJourneyFragment owner;
    public final String expectedQuery;

    public StaleQueryFailureHandler(AddJourneyFragment owner, String expectedQuery) {
        this.owner = owner;
        this.expectedQuery = expectedQuery;
    }

    @Override
    public void onFailure(Exception e) {
        // Failures of a superseded query are ignored, so an earlier slow request cannot show an
        // error after newer input. expectedQuery must be non-null.
        if (expectedQuery.equals(owner.lastQuery)) {
            MapPointUtils.showError(owner.getContext());
        }
    }
}
