/*
 * Fills the weekly score header: a fixed "Week" label, three titles taken from the fragment
 * arguments, and an emptied coach line, all in the bold typeface.
 */
package app.ui2;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import app.core.TypefaceCache;
import app.service.ServiceFactory;

import com.aware360.iDriveAware.R;

public class WeeklyScoreHeaderFragment extends BaseFragment {
    @Override
    public final int getLayoutId() {
        return R.layout.fragment_weekly_score_header;
    }

    @Override
    public final void setupViews(ServiceFactory serviceFactory, View view) {
        String str;
        String str2;
        String str3;
        Typeface typeface = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Bold.ttf");
        TextView textView = (TextView) view.findViewById(R.id.textview_week);
        textView.setTypeface(typeface);
        textView.setText(getString(R.string.Week));
        // getArguments() must be non-null here. A missing title key yields null, which is shown as
        // an empty string rather than left as the layout's own text.
        String string = getArguments().getString("KEY_SCORE_MAIN_TITLE");
        TextView textView2 = (TextView) view.findViewById(R.id.textview_score_main);
        textView2.setTypeface(typeface);
        if (string == null) {
            str = "";
        } else {
            str = string;
        }
        textView2.setText(str);
        String string2 = getArguments().getString("KEY_SCORE_SUB1_TITLE");
        TextView textView3 = (TextView) view.findViewById(R.id.textview_score_sub1);
        textView3.setTypeface(typeface);
        if (string2 == null) {
            str2 = "";
        } else {
            str2 = string2;
        }
        textView3.setText(str2);
        String string3 = getArguments().getString("KEY_SCORE_SUB2_TITLE");
        TextView textView4 = (TextView) view.findViewById(R.id.textview_score_sub2);
        textView4.setTypeface(typeface);
        if (string3 == null) {
            str3 = "";
        } else {
            str3 = string3;
        }
        textView4.setText(str3);
        TextView textView5 = (TextView) view.findViewById(R.id.textview_coach);
        textView5.setTypeface(typeface);
        // Always cleared, so any text from the layout or an earlier bind does not show in the
        // coach line.
        textView5.setText("");
    }
}
