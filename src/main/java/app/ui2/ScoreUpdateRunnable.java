/*
 * Stores a new drive score on a trip and, if the trip's card still shows that trip, writes the
 * three score numbers into it and re-lays out the card. Run it on the UI thread, since it sets
 * view text.
 */
package app.ui2;

import com.mivaren.context.DriveScore;

public final class ScoreUpdateRunnable implements Runnable {

    public final TripActionListener tripUpdate;
    public final DriveScore score;

    @Override
    public final void run() {
        // The score is stored even when the card has moved on, so the trip object stays current.
        tripUpdate.trip.setScore(score);

        // The card's text views now belong to another trip, so writing this trip's numbers would
        // show the wrong scores.
        if(tripUpdate.trip != tripUpdate.callback.trip) {
            return;
        }
        tripUpdate.callback.scoreMainText.setText(String.valueOf(tripUpdate.trip.getScoreMain()));
        tripUpdate.callback.scoreSub1Text.setText(String.valueOf(tripUpdate.trip.getScoreSub1()));
        tripUpdate.callback.scoreSub2Text.setText(String.valueOf(tripUpdate.trip.getScoreSub2()));
        tripUpdate.parent.adjustCardLayout(tripUpdate.callback);
    }

    public ScoreUpdateRunnable(TripActionListener tripUpdate, DriveScore score) {
        this.tripUpdate = tripUpdate;
        this.score = score;
    }
}
