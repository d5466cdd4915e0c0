package app.journey3;

import android.animation.ValueAnimator;

/**
 * Simple alpha-fade animation listener for the search panel in AddJourneyFragment.
 */
public final class FadeListener implements ValueAnimator.AnimatorUpdateListener {

    public final AddJourneyFragment owner;

    public FadeListener(AddJourneyFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Only alpha changes; visibility is untouched, so a GONE panel stays hidden whatever the
        // alpha.
        owner.searchLayout.setAlpha((float) animation.getAnimatedValue());
    }
}
