/*
 * Reacts to the engine finishing its shutdown by posting action 1 for the weakly held target to
 * the owner's UI thread. EngineShutdownTask creates it.
 */
package app.ui2;

import com.mivaren.context.DestroyListener;

import java.lang.ref.WeakReference;

import app.ui.ActivityActionRunnable;

public final class EngineDestroyListener implements DestroyListener {

	public final LoginFragment.AuthHandler task;
	public final WeakReference fragmentRef;

	@Override
	public final void OnDestroyed() {
		// The weak reference is passed through unchanged, so the action copes with a target that
		// has already been collected.
		task.owner.runOnUiThreadSafe(new ActivityActionRunnable(task.owner, fragmentRef, 1));
	}

	public EngineDestroyListener(LoginFragment.AuthHandler task, WeakReference fragmentRef) {
		this.task = task;
		this.fragmentRef = fragmentRef;
	}
}
