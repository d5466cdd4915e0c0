package app.journey3;

import app.map.delegate.MapPointUtils;
import com.google.android.gms.tasks.OnFailureListener;

/**
 * Reports an error when the task it listens to fails.
 */
public final class ErrorToastListener implements OnFailureListener {

    public final AddJourneyFragment owner;

    public ErrorToastListener(AddJourneyFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(Exception e) {
        // The exception is ignored; every failure shows the same error, without any staleness
        // check.
        MapPointUtils.showError(owner.getContext());
    }
}
