/*
 * Builds an organization footer in code rather than from a layout. It is a vertical LinearLayout
 * holding a full-width light-gray line, followed by an empty full-width gap. The heights of the
 * line and the gap come from dimension resources.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.aware360.iDriveAware.R;

/**
 * Closes an organization's block on the fleets screen: a thin divider line followed by a gap, so
 * the next organization's details start apart from the previous ones.
 */
public class OrgFooterFragment extends Fragment {

    public static OrgFooterFragment newInstance() {
        OrgFooterFragment fragment = new OrgFooterFragment();
        // Arguments are set even though they are empty, so getArguments is never null for this
        // instance.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout footer = new LinearLayout(inflater.getContext());
        footer.setOrientation(LinearLayout.VERTICAL);
        // The footer matches its parent's width and wraps its two children's height, so it is
        // exactly as tall as the line plus the gap.
        footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        View line = new View(inflater.getContext());
        line.setBackgroundResource(R.color.light_gray);
        // getDimensionPixelSize rounds to whole pixels and keeps a non-zero size at least one
        // pixel, so the line cannot disappear on low-density screens.
        footer.addView(line, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.view_size_1_dip)));
        View gap = new View(inflater.getContext());
        // The gap has no background, so whatever lies behind the footer shows through it.
        footer.addView(gap, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.view_size_20_dip)));
        return footer;
    }
}
