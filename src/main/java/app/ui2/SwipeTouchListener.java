package app.ui2;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talvolia.datamodel.BWJob;
import com.talvolia.fragments.JobListAdapter;
import com.talvolia.fragments.SwipeLayoutListener;

import java.lang.ref.WeakReference;

/**
 * Lets a list row be dragged sideways through a three-state machine of none, swiping and anchor. A
 * press with no drag opens the row's job. A drag of more than a third of the row's width changes
 * the job's progress forward or back and springs the row home. Lesser drags settle at 0 or at an
 * enabled quarter-width anchor. The concrete listener must be a SwipeLayoutListener, because the
 * job and adapter are reached by casting this. Parent views are kept from intercepting the gesture
 * while the drag lasts.
 */
public abstract class SwipeTouchListener implements View.OnTouchListener {
	/**
	 * Bound to the view of the first ACTION_DOWN and kept for every later gesture.
	 */
	public WeakReference<View> targetView;
	public float downX;
	/**
	 * Scales the 10 dp drag-start distance and the settle duration; with density 2, a drag begins
	 * past 20 px.
	 */
	public float density;

	public SwipeState state = SwipeState.none;
	public enum SwipeState { none, swiping, anchor }

	public boolean rightAnchorEnabled = false;
	public boolean leftAnchorEnabled = false;
	/**
	 * Last reported threshold state, so onRightAnchorChanged fires only on a change.
	 */
	public boolean rightAnchored;
	public boolean leftAnchored;

	public SwipeTouchListener(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;
		rightAnchored = false;
		leftAnchored = false;
	}

	public abstract void onRightAnchorChanged(boolean isAnchored);
	public abstract void onLeftAnchorChanged(boolean isAnchored);

	// avoid triggering lists gestures etc while swiping
	public final void setParentsInterceptTouch(View view, boolean shouldAllow) {
		ViewParent viewParent = view.getParent();
		while (viewParent != null) {
			viewParent.requestDisallowInterceptTouchEvent(!shouldAllow);

			// This is special case for swipe refresh layout to disable touch event
			Class<?> parentClass = viewParent.getClass();
			// Exact class comparison, so a subclass of SwipeRefreshLayout is not disabled.
			if (parentClass == SwipeRefreshLayout.class) {
				((SwipeRefreshLayout)viewParent).setEnabled(shouldAllow);
			}

			viewParent = viewParent.getParent();
		}
	}

	public final boolean isPastRightThreshold() {
		View view = targetView.get();
		float rawX = view.getTranslationX();
		float totalDL = view.getWidth();

		boolean pastThresh = false;
		// With a width of 400, the right threshold is 133.3 px of translation.
		if (rawX > 0 && rawX > (totalDL / 3.0f)) {
			pastThresh = true;
		}
		return pastThresh;
	}

	public final boolean isPastLeftThreshold() {
		View view = targetView.get();
		float rawX = view.getTranslationX();
		float totalDL = view.getWidth();

		boolean pastThresh = false;
		if (rawX < 0 && rawX < (-totalDL / 3.0f)) {
			pastThresh = true;
		}
		return pastThresh;
	}

	public final void settle(boolean intoAnchoredState) {
		final View view = targetView.get();
		if (view == null)
			return;

		final float rawX = view.getTranslationX();
		final float width = (float) view.getWidth();
		long durMs;

		float endX = 0;

		// LHS and RHS anchors
		if (!intoAnchoredState) {
			if (rawX > 0) {
				// With a width of 400 the anchor is 100. A release at 120 settles at 100, while a
				// release at 150 passes the 133.3 threshold, so the job's progress advances and
				// the row returns to 0.
				float rightAnchor = ((float)width)/4.0f;
				if (this.rightAnchorEnabled && rawX > rightAnchor) {
					endX = rightAnchor;
				}
				if (isPastRightThreshold()) {
					// swipe completed: apply the progress change and spring back
					endX = 0;
					// Requires the concrete listener to be a SwipeLayoutListener; any other
					// subclass fails this cast.
					SwipeLayoutListener layoutListener = (SwipeLayoutListener) this;

					BWJob job = layoutListener.viewHolder.job;
					if (job != null) {
						JobListAdapter.changeProgress(layoutListener.listAdapter, layoutListener.viewHolder, job, job.getNextProgress());
					}
				}
			}
			else {
				// Mirrors the right side: with a width of 400 this is 300 - 400 = -100.
				float leftAnchor = (3.0f * ((float)width))/4.0f - width;
				if (this.leftAnchorEnabled && rawX < leftAnchor) {
					endX = leftAnchor;
				}
				if (isPastLeftThreshold()) {
					// swipe completed: apply the progress change and spring back
					endX = 0;

					SwipeLayoutListener layoutListener = (SwipeLayoutListener) this;

					BWJob job = layoutListener.viewHolder.job;
					if (job != null) {
						JobListAdapter.changeProgress(layoutListener.listAdapter, layoutListener.viewHolder, job, job.getPreviousProgress());
					}
				}
			}
		}

		// Both anchor callbacks are reported false on every settle, whichever end position
		// follows.
		onLeftAnchorChanged(false);
		onRightAnchorChanged(false);

		final float finalEndX = endX;
		Animation anim = new SlideAnimation(view, rawX, endX);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// final commit in state machine
				view.setTranslationX(finalEndX);
				if (finalEndX == 0)
					state = SwipeState.none;
				else
					state = SwipeState.anchor;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		// Duration grows with distance: moving 200 px at density 2 gives 200 * 2 / 8 = 50 ms, and
		// 0 when already in place.
		durMs = (long)(Math.abs(endX - rawX) * density / 8.0f) ;
		anim.setDuration(durMs);
		view.startAnimation(anim);
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {

		// simple swipe conditions (RHS and LHS)
		switch (event.getActionMasked()) {
			// --- Down ---
			case MotionEvent.ACTION_DOWN:
				// A press during a swipe keeps the original downX, so the drag continues from
				// where it started.
				if (state == SwipeState.none || state == SwipeState.anchor) {
					downX = event.getX();
				}

				if (targetView == null) {
					targetView = new WeakReference<View>(view);
				}
				return true;

			// --- Move ---
			case MotionEvent.ACTION_MOVE: {
				float currentX = event.getX();
				// event.getX() is in the view's own coordinates, which shift with its translation,
				// so deltaX is the finger's offset from the point it grabbed.
				float deltaX = currentX - downX;

				// check if we are swiping
				if (state == SwipeState.none || state == SwipeState.anchor) {
					if (deltaX > (10.0f * density) ||
						deltaX < (-10.0f * density)) {
						state = SwipeState.swiping;
						setParentsInterceptTouch(view, false);
					}
				}

				// make the move
				if (state == SwipeState.swiping) {
					View targetView = this.targetView.get();
					if (targetView == null)
						return true;

					float totalDL = targetView.getWidth();
					float rawX = targetView.getTranslationX();
					float newRawX = rawX + deltaX;

					// With a width of 400, moves beyond 300 right or -300 left are ignored rather
					// than clamped.
					if (newRawX > 0 && newRawX > ((totalDL * 3.0f) / 4.0f)) { // might be too far right
						return true;
					}

					if (newRawX < 0 && newRawX < (totalDL / 4.0f - totalDL)) { // might be too far left
						return true;
					}

					targetView.setTranslationX(newRawX);

					boolean anchored = isPastLeftThreshold();
					if (leftAnchored != anchored) {
						leftAnchored = anchored;
						onLeftAnchorChanged(anchored);
					}

					anchored = isPastRightThreshold();
					if (rightAnchored != anchored) {
						rightAnchored = anchored;
						onRightAnchorChanged(anchored);
					}
				}

				return true;
			}

			case MotionEvent.ACTION_UP:
				if (state == SwipeState.none) {
					// treat as a click not a swipe
					SwipeLayoutListener layoutListener = (SwipeLayoutListener) this;

					// A press that never moved past the drag distance counts as a tap and opens
					// the row's job.
					JobListAdapter.openJob(layoutListener.listAdapter, layoutListener.viewHolder);
				}
				else if (state == SwipeState.anchor) {
					// in an anchored state, touch moves back to origin
					settle(true);
				}
				else if (state == SwipeState.swiping) {
					// ...is it time to anchor ?
					settle(false);
				}

				// Parent interception is restored on every release, including a tap.
				setParentsInterceptTouch(view, true);

				return true;

			case MotionEvent.ACTION_CANCEL:
				// reset swiped view to its default
				settle(true);

				setParentsInterceptTouch(view, true);
				return true;

			default:
				// Other actions are not consumed.
				return false;
		}
	}
}
