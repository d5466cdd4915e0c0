/*
 * Play/stop toggle for a trip card's route animation. A click while the overlay is animating stops
 * it. Otherwise it selects the play button and, if the route is ready, starts the animation,
 * clearing the selection again when the animation finishes. A holder without an overlay ignores
 * the click.
 */
package app.ui2;

import android.view.View;

import app.core.RouteCameraAnimator;

public final class SuggestedToggleClickListener implements View.OnClickListener {
    public final TripCardAdapter.TripViewHolder holder;

    public SuggestedToggleClickListener(TripCardAdapter.TripViewHolder tripViewHolder) {
        this.holder = tripViewHolder;
    }

    @Override
    public final void onClick(View view) {
        RouteCameraAnimator routeOverlay = this.holder.routeOverlay;
        if (routeOverlay != null) {
            if (routeOverlay.isAnimating()) {
                routeOverlay.stopAnimation();
            } else {
                this.holder.playButton.setSelected(true);
                Runnable resetSelection = new Runnable() {
                    @Override
                    public final void run() {
                        SuggestedToggleClickListener.this.holder.playButton.setSelected(false);
                    }
                };
                if (routeOverlay.routeReady && !routeOverlay.isAnimating()) {
                    // The flag is set under the overlay's own lock, the same monitor its
                    // isAnimating state is read through elsewhere.
                    synchronized (routeOverlay) {
                        routeOverlay.animating = true;
                    }
                    // Assigned before the animator is posted so that the running animation finds
                    // the reset runnable when it ends.
                    routeOverlay.onFinished = resetSelection;
                    routeOverlay.handler.post(routeOverlay.animator);
                }
            }
        }
    }
}
