/*
 * Holds a FragmentActivity so it can be registered as a map controller event listener; it adds no
 * behaviour of its own.
 */
package app.ui2;

import androidx.fragment.app.FragmentActivity;

import app.map.MapController;

public final class ActivityReference implements MapController.MapEventListener {

	public FragmentActivity activity;

	public ActivityReference(FragmentActivity activity) {
		this.activity = activity;
	}
}
