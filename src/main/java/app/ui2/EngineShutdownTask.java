/*
 * Shuts down the engine for a login handler and then runs action 1 on the owner's UI thread. If
 * the engine is not initialized, that action runs at once. Otherwise it runs from
 * EngineDestroyListener after Engine.Destroy reports completion. If the weakly held activity is
 * gone or is not a BaseFragmentActivity, only the dialog is dismissed.
 */
package app.ui2;

import android.content.Context;

import com.mivaren.context.Engine;

import java.lang.ref.WeakReference;

import androidx.fragment.app.FragmentActivity;
import app.ui.ActivityActionRunnable;
import app.ui.BaseFragmentActivity;

public final class EngineShutdownTask implements Runnable {

	public final LoginFragment.AuthHandler task;
	public final WeakReference activityRef;

	@Override
	public final void run() {
		Context context = (FragmentActivity) activityRef.get();
		// A collected reference gives null, and null fails instanceof, so this branch also covers
		// the case where the activity no longer exists.
		if(!(context instanceof BaseFragmentActivity)) {
			task.owner.dismissDialog();
			return;
		}
		if(!Engine.IsInitialized()) {
			task.owner.runOnUiThreadSafe(new ActivityActionRunnable(task.owner, activityRef, 1));
			return;
		}
		// The application context is used so that the shutdown does not depend on the activity's
		// lifetime.
		Engine.Destroy(context.getApplicationContext(), new EngineDestroyListener(task, activityRef));
	}

	public EngineShutdownTask(LoginFragment.AuthHandler task, WeakReference activityRef) {
		this.task = task;
		this.activityRef = activityRef;
	}
}
