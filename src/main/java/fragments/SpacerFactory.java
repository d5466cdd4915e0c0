package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.aware360.iDriveAware.R;

/**
 * A blank gap between the groups of rows of a list screen (feedback, fleets, a schedule). It has
 * no layout of its own: its view is an empty View of the given height.
 */
public class SpacerFactory extends Fragment {
    public static final String KEY_HEIGHT = "KeyHeight";
    public static final String KEY_TRANSPARENT = "KeyTransparent";

    /** A gap of 20 dp that shows the screen's background. */
    public static SpacerFactory newInstance() {
        return newInstance(-1, true);
    }

    /**
     * A gap of heightPx pixels (-1: 20 dp). When not transparent it is painted in the rows' white,
     * so it reads as part of the list.
     */
    public static SpacerFactory newInstance(int heightPx, boolean transparent) {
        SpacerFactory fragment = new SpacerFactory();
        Bundle args = new Bundle();
        args.putInt(KEY_HEIGHT, heightPx);
        args.putBoolean(KEY_TRANSPARENT, transparent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        int height = args != null ? args.getInt(KEY_HEIGHT, -1) : -1;
        if (height < 0) {
            height = getResources().getDimensionPixelSize(R.dimen.view_size_20_dip);
        }
        View gap = new View(inflater.getContext());
        gap.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        if (args != null && !args.getBoolean(KEY_TRANSPARENT, true)) {
            gap.setBackgroundResource(R.color.white);
        }
        return gap;
    }
}
