/*
 * Shows one weekly score row: a week label and three score cells. Each cell takes its text and
 * background color from the fragment's arguments, and all use the regular Lato font. Tapping the
 * row reports the row's click id to the hosting context. This works only if that context
 * implemented SelectionListener when onAttach ran.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import app.core.SelectionListener;
import app.core.TypefaceCache;
import app.service.ServiceFactory;

import com.aware360.iDriveAware.R;

public class WeeklyScoreRowFragment extends BaseFragment {

    public SelectionListener listener = null;
    @Override
    public int getLayoutId() { return R.layout.fragment_weekly_score_row; }

    @Override public void setupViews(ServiceFactory services, View view) {
        Typeface latoRegular = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        // getArguments must not be null here. A missing int key reads as 0, so a missing color
        // gives that cell a transparent background and a missing click id reports 0. A missing
        // string comes back null and shows as empty text.
        final int clickId = getArguments().getInt("KEY_CLICK_ID");
        String week = getArguments().getString("KEY_WEEK");
        String scoreMain = getArguments().getString("KEY_MAIN");
        int scoreMainColor = getArguments().getInt("KEY_MAIN_COLOR");
        String scoreSub1 = getArguments().getString("KEY_SUB1");
        int scoreSub1Color = getArguments().getInt("KEY_SUB1_COLOR");
        String scoreSub2 = getArguments().getString("KEY_SUB2");
        int scoreSub2Color = getArguments().getInt("KEY_SUB2_COLOR");

        ((TextView)view.findViewById(R.id.textview_week))
                .setTypeface(latoRegular); 
        ((TextView)view.findViewById(R.id.textview_week))
                .setText(week);
        ((TextView)view.findViewById(R.id.textview_score_main))
                .setTypeface(latoRegular); 
        ((TextView)view.findViewById(R.id.textview_score_main))
                .setBackgroundColor(scoreMainColor);
        ((TextView)view.findViewById(R.id.textview_score_main))
                .setText(scoreMain);
        ((TextView)view.findViewById(R.id.textview_score_sub1))
                .setTypeface(latoRegular); 
        ((TextView)view.findViewById(R.id.textview_score_sub1))
                .setBackgroundColor(scoreSub1Color);
        ((TextView)view.findViewById(R.id.textview_score_sub1))
                .setText(scoreSub1);
        ((TextView)view.findViewById(R.id.textview_score_sub2))
                .setTypeface(latoRegular); 
        ((TextView)view.findViewById(R.id.textview_score_sub2))
                .setBackgroundColor(scoreSub2Color);
        ((TextView)view.findViewById(R.id.textview_score_sub2))
                .setText(scoreSub2);

        // The listener field is read when the click happens, not when the handler is set. A host
        // that failed the cast in onAttach makes clicks do nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelected(clickId);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that does not implement SelectionListener leaves listener null instead of
        // letting the ClassCastException end the attach.
        try {
            listener = (SelectionListener) context;
        } catch (ClassCastException e) {
            listener = null;
        }
    }

}
