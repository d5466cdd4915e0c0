/*
 * Callback that is handed a fragment when it changes.
 */
package app.core;

import androidx.fragment.app.Fragment;

public interface FragmentListener {
    void onFragmentChanged(Fragment fragment);
}
