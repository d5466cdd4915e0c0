/*
 * Stores a downloaded drive score on the locally saved trip with the same drive id, then tells the
 * UI. The first DriveScore in the result, if any, is written into the trip and the trip is saved
 * back. The callback is then cast to TripActionListener, and a ScoreUpdateRunnable is posted
 * through its parent activity's runIfActive.
 */
package app.service;

import com.talvolia.datamodel.BWTrip;
import com.mivaren.context.DriveScore;
import com.mivaren.context.QueryHandler;

import java.util.ArrayList;
import java.util.UUID;

import app.ui2.TripActionListener;
import app.ui2.ScoreUpdateRunnable;

public final class DriveScoreLoader implements QueryHandler {
    public final UUID driveId;
    public final TripService.ActivityObserver callback;
    public final TripService tripService;

    public DriveScoreLoader(TripService tripService, UUID driveId,
                     TripService.ActivityObserver callback) {
        this.tripService = tripService;
        this.driveId = driveId;
        this.callback = callback;
    }

    @Override
    public void Result(Object result) {
        ArrayList<DriveScore> list = (ArrayList<DriveScore>) result;

        // Stays null for a null or empty result list.
        DriveScore score = null;

        if((list != null) && (list.size() > 0)) {
            score = list.get(0);
        }

        BWTrip t = this.tripService.database.getTrip(this.driveId);

        // The save happens only when both a score and a local trip exist. A missing trip leaves
        // the database untouched.
        if((score != null) && (t != null)) {
            t.setScore(score);
            this.tripService.database.saveTrip(t);
        }

        if(callback != null) {
            TripActionListener p = (TripActionListener) callback;
            // The UI is notified even when score is null. An empty result therefore reaches the
            // runnable the same way as a failure.
            p.parent.activity.runIfActive(new ScoreUpdateRunnable(p, score));
        }
    }

    @Override
    public void OnFail(int errorCode, String errorMessage) {
        if(callback != null) {
            TripActionListener p = (TripActionListener) callback;
            // A failed query also delivers null, so the runnable cannot tell a failure from an
            // empty result.
            p.parent.activity.runIfActive(new ScoreUpdateRunnable(p, null));
        }
    }
}
