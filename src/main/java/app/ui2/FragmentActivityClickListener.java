/*
 * Header click handler that calls onLayoutReady on the hosting activity only when that activity is
 * a BaseFragmentActivity. With any other activity, or none, the click does nothing.
 */
package app.ui2;

import android.view.View;

import app.ui.BaseFragmentActivity;

public final class FragmentActivityClickListener implements View.OnClickListener {
    public final HeaderFragment fragment;

    public FragmentActivityClickListener(HeaderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.getActivity() instanceof BaseFragmentActivity) {
            BaseFragmentActivity act = (BaseFragmentActivity) fragment.getActivity();
            act.onLayoutReady();
        }
    }
}
