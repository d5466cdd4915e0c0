/*
 * Detail screen for one week of personal scores. It takes the week key from the KeyScoreRawWeek
 * extra and finds the first week with an equal key in the cached score report. It then shows a
 * header titled with that week, a divider, and one row fragment per score holding its name, text,
 * comment and color. Without a cached report or a matching week, it shows the generic week-detail
 * title and no rows.
 */
package com.talvolia.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.service.ScoreReportCache;
import app.service.ServiceFactory;
import app.ui.BaseFragmentActivity;
import app.ui2.DividerFactory;
import app.ui2.HeaderFragment;
import app.ui2.ScoreDetailRowFragment;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWScorePersonal;
import com.talvolia.datamodel.BWScoreReport;

import java.util.ArrayList;

public class WeekScoreDetailActivity extends BaseFragmentActivity {

    @Override
    public final void onContainerReady(ServiceFactory container) {
        Intent i = getIntent();
        // The extras must be present; WeeklyScoreActivity sets KeyScoreRawWeek when it opens this
        // screen.
        Bundle extras = i.getExtras();
        String rawWeek = extras.getString("KeyScoreRawWeek");

        ScoreReportCache rawReport = (ScoreReportCache) getServiceContainer().getService(27);
        BWScoreReport startupScoreReport = rawReport.getCachedScoreReport();

        BWScorePersonal targetWeek = null;
        if (startupScoreReport != null) {
            ArrayList<BWScorePersonal> allWeeks = startupScoreReport.getBwScorePersonalHistory();
            for (BWScorePersonal week: allWeeks) {
                // The stored key is the receiver of equals, so a null rawWeek matches no week; the
                // first equal key wins.
                if (week.getScoreRawWeek().equals(rawWeek)) {
                    targetWeek = week;
                    break;
                }
            }
        }

        clearTopLayout();

        // Construct header UX

        String headerTitle = (targetWeek != null) ? targetWeek.getScoreRawWeek() : getResources().getString(R.string.week_detail);
        Fragment headerFragment = HeaderFragment.newInstance(headerTitle, true, 0);
        showHeaderFragment(headerFragment);

        headerFragment = new DividerFactory();
        showHeaderFragment(headerFragment);

        clearScrollableLayout();

        // fill with score rows

        if (targetWeek != null) {
            // i2 runs from 0 to getScoreCount() - 1 and is passed to every getter, so each row's
            // name, text, color and comment belong to the same score.
            for (int i2 = 0; i2 < targetWeek.getScoreCount(); i2++) {

                Context context = getApplicationContext();

                // get score and comment

                String name = targetWeek.getScoreName(context, i2);
                String score = targetWeek.getScoreText(getApplicationContext(), i2);
                int color = targetWeek.getScoreColor(context, i2);

                String comment = targetWeek.getScoreComment(context, i2);
                Fragment fragment = new ScoreDetailRowFragment();
                Bundle bundle = new Bundle();
                bundle.putString("KEY_SCORE_NAME", name);
                bundle.putString("KEY_MY_SCORE", score);
                bundle.putString("KEY_MY_COMMENT", comment);
                bundle.putInt("KEY_MY_COLOR", color);
                fragment.setArguments(bundle);

                showInScrollable(fragment);
            }
        }

        clearBottomLayout();
    }

    @Override
    public final void onLayoutReady() {

        // exit

        onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public final void onDataReady() {}

    @Override
    public final void onResumeFragments() {
        super.onResumeFragments();
    }
}
