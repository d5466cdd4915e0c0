package app.journey3;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Fades the search panel in AddJourneyFragment and hides it once fully transparent.
 */
public final class FadeOutListener implements ValueAnimator.AnimatorUpdateListener {

    public final AddJourneyFragment owner;

    public FadeOutListener(AddJourneyFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float alpha = (float) animation.getAnimatedValue();
        owner.searchLayout.setAlpha(alpha);
        // Exact comparison: the panel is hidden only when the animated value ends at exactly 0; a
        // fade stopping elsewhere leaves it visible, and a fade in shows it again.
        if (alpha == 0.0f) {
            owner.searchLayout.setVisibility(View.GONE);
        } else {
            owner.searchLayout.setVisibility(View.VISIBLE);
        }
    }
}
