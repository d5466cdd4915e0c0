/*
 * Fragment for one score detail row: setupViews reads the score name, score text, comment and
 * background colour from the arguments bundle and fills three text views, all set in the Lato
 * Regular typeface.
 */
package app.ui2;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aware360.iDriveAware.R;

import app.core.TypefaceCache;
import app.service.ServiceFactory;

public class ScoreDetailRowFragment extends BaseFragment {
    @Override
    public final int getLayoutId() {
        return R.layout.fragment_week_score_detail_row;
    }

    @Override
    public final void setupViews(ServiceFactory services, View view) {
        Typeface latoRegular = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");

        // Arguments must be set before the view is built; getArguments returns null otherwise and
        // the reads below would throw.
        Bundle args = getArguments();
        String scoreName = args.getString("KEY_SCORE_NAME");
        String myScore = args.getString("KEY_MY_SCORE");
        String comment = args.getString("KEY_MY_COMMENT");
        // A missing colour key reads as 0, which is a fully transparent background.
        int color = args.getInt("KEY_MY_COLOR");

        TextView textView = view.findViewById(R.id.textview_score_name);
        textView.setTypeface(latoRegular);
        textView.setText(scoreName);

        textView = view.findViewById(R.id.textview_my_score);
        textView.setTypeface(latoRegular);
        textView.setBackgroundColor(color);
        textView.setText(myScore);

        textView = view.findViewById(R.id.textview_comment);
        textView.setTypeface(latoRegular);
        // A null and an empty comment are both hidden with GONE, so the row takes no space for a
        // comment it does not have.
        if (comment != null && !comment.isEmpty()) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(comment);
        } else {
            textView.setVisibility(View.GONE);
        }
    }
}
