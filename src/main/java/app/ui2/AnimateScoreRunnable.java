/*
 * Animates the score marker and the two sub-score progress bars from the values they show now to
 * new target values over 500 ms. Run it on the UI thread. It reads the start values from the
 * fragment when it runs, not when it is built. The animation is started on the score layout, and
 * each frame writes the in-between values back into the fragment's fields and views.
 */
package app.ui2;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import app.util.Interpolation;

public final class AnimateScoreRunnable implements Runnable {

	public final ScoreFragment fragment;
	public final float targetScore, targetSub1, targetSub2;

	@Override
	public final void run() {
		// The start values are captured here rather than in the constructor, so a value changed by
		// an earlier animation is taken as the new start.
		final float startScore = fragment.scoreAngle;
		final float startSub1 = fragment.sub1ProgressValue;
		final float startSub2 = fragment.sub2ProgressValue;

		Animation a = new Animation() {
			@Override
			public final void applyTransformation(float interpolatedTime, Transformation t) {
				// A value whose start equals its target is skipped, so its view is not touched on
				// any frame.
				if(startScore != targetScore) {
					fragment.scoreAngle = Interpolation.interpolate(targetScore, startScore, interpolatedTime, startScore);
					fragment.updateMarker(fragment.scoreAngle);
				}
				if(startSub1 != targetSub1) {
					fragment.sub1ProgressValue = Interpolation.interpolate(targetSub1, startSub1, interpolatedTime, startSub1);
					// The progress bar takes an int, so the value is truncated; for example 42.9
					// shows as 42.
					fragment.sub1Progress.setProgress((int) fragment.sub1ProgressValue);
				}
				if(startSub2 != targetSub2) {
					fragment.sub2ProgressValue = Interpolation.interpolate(targetSub2, startSub2, interpolatedTime, startSub2);
					fragment.sub2Progress.setProgress((int) fragment.sub2ProgressValue);
				}
			}
		};

		a.setDuration(500);
		// Starting the animation on scoreLayout is what drives applyTransformation each frame, so
		// the values only move while that layout is being drawn.
		fragment.scoreLayout.startAnimation(a);
	}

	public AnimateScoreRunnable(final ScoreFragment fragment, final float targetScore, final float targetSub1, final float targetSub2) {
		this.fragment = fragment;
		this.targetScore = targetScore;
		this.targetSub1 = targetSub1;
		this.targetSub2 = targetSub2;
	}
}
