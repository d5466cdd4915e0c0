/*
 * Placeholder trip card. It shows the theme's logo, applies Lato Regular to three text views, and
 * fills only the first line, from the argument under keyLineOneText. The second and third text
 * views get a typeface but no text from this code.
 */
package app.ui2;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.TypefaceCache;
import app.service.ServiceFactory;

import com.aware360.iDriveAware.R;

public class TripCardPlaceholderFragment extends BaseFragment {

    private static final String KEY_LINE_ONE_TEXT = "keyLineOneText";

    @Override
    public final void setupViews(ServiceFactory locator, View root) {
        Typeface tf = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");

        ImageView logoImage = root.findViewById(R.id.logo);
        logoImage.setImageDrawable(getThemeService().logoDrawable);
        TextView tv1 = root.findViewById(R.id.text_view_1);
        tv1.setTypeface(tf);
        TextView tv2 = root.findViewById(R.id.text_view_2);
        tv2.setTypeface(tf);
        TextView tv3 = root.findViewById(R.id.text_view_3);
        tv3.setTypeface(tf);

        // getArguments() is used without a null check, so the fragment must be created with an
        // arguments bundle. A missing key passes null to setText.
        tv1.setText(getArguments().getString(KEY_LINE_ONE_TEXT));
    }

    @Override
    public final int getLayoutId() {
        return R.layout.tt_fragment_trip_card_place_holder;
    }
}
