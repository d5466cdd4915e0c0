/*
 * Builds a header row from arguments. newInstance, or its alias newSectionHeader, stores the title
 * and the indicator flag in a Bundle. setupViews later reads them back, sets the title in a bold
 * typeface and shows or removes the indicator.
 */
package views;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aware360.iDriveAware.R;

import app.core.TypefaceCache;
import app.service.ServiceFactory;
import app.ui2.BaseFragment;

/**
 * The title row above a section of a list screen (profile, settings, vehicles). It uses the
 * layout of SelectableHeaderFragment but does not toggle: the flag only says whether the group
 * indicator shows.
 */
public class SectionHeaderFragment extends BaseFragment {
    public TextView titleView;
    public ImageView indicatorView;

    public static SectionHeaderFragment newInstance(String title, boolean showIndicator) {
        SectionHeaderFragment fragment = new SectionHeaderFragment();
        Bundle args = new Bundle();
        args.putString("KEY_TITLE", title);
        args.putBoolean("KEY_SHOW_INDICATOR", showIndicator);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Gives the same result as newInstance; both names create identical fragments.
     */
    public static SectionHeaderFragment newSectionHeader(String title, boolean showIndicator) {
        return newInstance(title, showIndicator);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_selectable_header;
    }

    @Override
    public void setupViews(ServiceFactory serviceFactory, View rootView) {
        Typeface typeface = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Bold.ttf");
        titleView = rootView.findViewById(R.id.title_text_view);
        titleView.setTypeface(typeface);
        indicatorView = rootView.findViewById(R.id.group_indicator_image_view);
        Bundle args = getArguments();
        // Without arguments the title is empty and the indicator hidden, so the fragment still
        // draws when built with its no-argument constructor.
        titleView.setText(args != null ? args.getString("KEY_TITLE", "") : "");
        boolean showIndicator = args != null && args.getBoolean("KEY_SHOW_INDICATOR", false);
        // GONE rather than INVISIBLE, so a hidden indicator also gives up its space in the row.
        indicatorView.setVisibility(showIndicator ? View.VISIBLE : View.GONE);
    }
}
