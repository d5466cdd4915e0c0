package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.aware360.iDriveAware.R;

import compat.DrawableLoader;

/**
 * A full-width separator between the rows of a list screen. Made with no size it is a 1 dp line
 * in the divider colour; made with a dimension (create/newInstance) it is an empty gap of that
 * height, which parts one group of rows from the next.
 */
public class DividerFactory extends Fragment {
    private static final String KEY_HEIGHT_RES = "keyHeightRes";

    public static DividerFactory create(int heightRes) {
        DividerFactory fragment = new DividerFactory();
        Bundle args = new Bundle();
        args.putInt(KEY_HEIGHT_RES, heightRes);
        fragment.setArguments(args);
        return fragment;
    }

    public static DividerFactory newInstance(int heightRes) {
        return create(heightRes);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        int heightRes = args != null ? args.getInt(KEY_HEIGHT_RES, 0) : 0;
        View view = new View(inflater.getContext());
        int height = getResources().getDimensionPixelSize(heightRes != 0 ? heightRes : R.dimen.view_size_1_dip);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        if (heightRes == 0) {
            view.setBackgroundColor(DrawableLoader.getColor(inflater.getContext(), R.color.light_gray));
        }
        return view;
    }
}
