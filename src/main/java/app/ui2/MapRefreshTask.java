/*
 * Refreshes the map points using the context of the fragment held by the given callback.
 */
package app.ui2;

import app.map.delegate.MapPointUtils;

public final class MapRefreshTask implements Runnable {

	public final FragmentResultCallback task;

	@Override
	public final void run() {
		MapPointUtils.refresh(task.fragment.getContext());
	}

	public MapRefreshTask(FragmentResultCallback task) {
		this.task = task;
	}
}
