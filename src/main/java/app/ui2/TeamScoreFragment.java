/*
 * A page that shows one team's score card: a title, a main score, two sub-scores and a rank. All
 * of these arrive as ready-made strings in the fragment arguments, and there are left and right
 * arrows for paging. If the host activity implements ProgressListener2, it receives the arrow
 * clicks tagged with the listenerId argument.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.ProgressListener2;
import app.core.TypefaceCache;
import app.service.ServiceFactory;

import com.aware360.iDriveAware.R;

public class TeamScoreFragment extends BaseFragment {

    /**
     * Null when the host doesn't implement ProgressListener2. Both arrow handlers check for null
     * before calling it.
     */
    public ProgressListener2 listener = null;

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_score_team;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The cast is tried and a ClassCastException is caught, so any host can attach. A host of
        // another type leaves the listener null instead of failing.
        try {
            this.listener = (ProgressListener2) context;
        } catch (ClassCastException e) {
            this.listener = null;
        }
    }

    @Override
    public final void setupViews(ServiceFactory services, View v){
        final Typeface boldTypeface = TypefaceCache.getTypeface(getActivity(),"fonts/Lato-Regular.ttf");

        // getArguments must return non-null here, because every read below calls it directly.
        // Missing arrow flags default to false, and a missing listenerId reads as 0.
        boolean hasLeftArrow = getArguments().getBoolean("hasLeftArrow", false);
        boolean hasRightArrow = getArguments().getBoolean("hasRightArrow", false);
        final int listenerId = getArguments().getInt("listenerId");

        ImageView leftArrowImageView = (ImageView)v.findViewById(R.id.image_view_left_arrow);
        // A hidden arrow is made INVISIBLE rather than GONE, so it keeps its space and the other
        // views don't move between pages.
        leftArrowImageView.setVisibility( hasLeftArrow ? View.VISIBLE : View.INVISIBLE);
        leftArrowImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left arrow reports onDone and the right arrow reports onProgress. Both pass
                // the same listenerId, so the host tells pages apart by that id.
                if (listener != null) {
                    listener.onDone(listenerId);
                }
            }
        });
        ImageView rightArrowImageView = (ImageView)v.findViewById(R.id.image_view_right_arrow);
        rightArrowImageView.setVisibility( hasRightArrow ? View.VISIBLE : View.INVISIBLE );
        rightArrowImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onProgress(listenerId);
                }
            }
        });

        // A missing string argument comes back null, and setText then shows empty text for that
        // view.
        String fragmentTitle = getArguments().getString("fragmentTitleKey");

        String scoreTitleMain = getArguments().getString("scoreMainTitleKey");
        String scoreTextMain = getArguments().getString("scoreMainTextKey");

        String scoreTitleSub1 = getArguments().getString("scoreSub1TitleKey");
        String scoreTextSub1 = getArguments().getString("scoreSub1TextKey");

        String scoreTitleSub2 = getArguments().getString("scoreSub2TitleKey");
        String scoreTextSub2 = getArguments().getString("scoreSub2TextKey");

        String rankText = getArguments().getString("rankTextKey");

        // Every text view gets the same typeface and its matching argument. The ids are looked up
        // in v, which must come from the layout that getLayoutId returns.
        TextView textViewTeamName = (TextView) v.findViewById(R.id.team_name_text);
        textViewTeamName.setTypeface(boldTypeface);
        textViewTeamName.setText(fragmentTitle);

        TextView textViewScoreSub1Title = (TextView) v.findViewById(R.id.team_score_sub1_title);
        textViewScoreSub1Title.setTypeface(boldTypeface);
        textViewScoreSub1Title.setText(scoreTitleSub1);

        TextView textViewScoreSub1Text = (TextView) v.findViewById(R.id.team_score_sub1_text);
        textViewScoreSub1Text.setTypeface(boldTypeface);
        textViewScoreSub1Text.setText(scoreTextSub1);

        TextView textViewScoreMainTitle = (TextView) v.findViewById(R.id.team_score_main_title);
        textViewScoreMainTitle.setTypeface(boldTypeface);
        textViewScoreMainTitle.setText(scoreTitleMain);

        TextView textViewScoreMainText = (TextView) v.findViewById(R.id.team_score_main_text);
        textViewScoreMainText.setTypeface(boldTypeface);
        textViewScoreMainText.setText(scoreTextMain);

        TextView textViewScoreSub2Title = (TextView) v.findViewById(R.id.team_score_sub2_title);
        textViewScoreSub2Title.setTypeface(boldTypeface);
        textViewScoreSub2Title.setText(scoreTitleSub2);

        TextView textViewScoreSub2Text = (TextView) v.findViewById(R.id.team_score_sub2_text);
        textViewScoreSub2Text.setTypeface(boldTypeface);
        textViewScoreSub2Text.setText(scoreTextSub2);

        TextView textViewRank = (TextView) v.findViewById(R.id.team_rank_text);
        textViewRank.setTypeface(boldTypeface);
        textViewRank.setText(rankText);
    }
}
