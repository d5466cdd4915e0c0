/*
 * Moves a view horizontally from startX to endX by setting its translation on every frame, easing
 * along a sine curve rather than in linear steps.
 */
package app.ui2;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import app.core.TrigTables;

public final class SlideAnimation extends Animation {

	public final float startX;
	public final float endX;

	public final View view;

	public SlideAnimation(View view, float startX, float endX) {
		this.view = view;
		this.startX = startX;
		this.endX = endX;
	}

	@Override
	public final void applyTransformation(float interpolatedTime, Transformation t) {
		// eases out along sin(t * PI / 2), looked up in the sine table
		float newX = startX + (endX - startX) * TrigTables.sinTable[(int) (interpolatedTime * 3.1415927f / 2.0f * TrigTables.RAD_TO_INDEX) & TrigTables.ANGLE_MASK];
		view.setTranslationX(newX);
	}
}
