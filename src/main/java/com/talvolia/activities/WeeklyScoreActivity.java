/*
 * Weekly score overview built from the cached score report. If a report is cached,
 * onContainerReady shows a title header, a column header whose three titles come from the first
 * history entry, a divider, and one row per week. Each row holds that week's main score and two
 * sub scores with their colors. Each row carries its list index as its click id. onSelected uses
 * that index to look the week up again in the cache and opens WeekScoreDetailActivity for it, so
 * row order must match history order for a click to open the right week.
 */
package com.talvolia.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.core.SelectionListener;
import app.service.ScoreReportCache;
import app.service.ServiceFactory;
import app.ui.BaseFragmentActivity;
import app.ui2.DividerFactory;
import app.ui2.HeaderFragment;
import app.ui2.WeeklyScoreHeaderFragment;
import app.ui2.WeeklyScoreRowFragment;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWScorePersonal;
import com.talvolia.datamodel.BWScoreReport;

import java.util.ArrayList;

public class WeeklyScoreActivity extends BaseFragmentActivity implements SelectionListener {

    @Override
    public final void onContainerReady(ServiceFactory container) {

        // cached report

        ScoreReportCache rawReport = (ScoreReportCache) getServiceContainer().getService(27);
        // May be null; then only the title header and the divider appear, and the list stays
        // empty.
        BWScoreReport startupScoreReport = rawReport.getCachedScoreReport();

        clearTopLayout();

        // Construct header UX

        Fragment headerFragment = HeaderFragment.newInstance(getResources().getString(R.string.weekly_score), true, 0);
        showHeaderFragment(headerFragment);

        if (startupScoreReport != null) {
            // column titles come from the most recent week
            Context context = getApplicationContext();
            headerFragment = new WeeklyScoreHeaderFragment();
            ArrayList<BWScorePersonal> history = startupScoreReport.getBwScorePersonalHistory();
            Bundle bundle = new Bundle();
            // With an empty history, the column header is still added, but its bundle has no
            // titles.
            if (history.size() > 0) {
                // Only entry 0 names the columns, while each row reads its own week's indexes. The
                // columns line up with the titles only when every week uses the same indexes.
                BWScorePersonal latest = history.get(0);
                bundle.putString("KEY_SCORE_MAIN_TITLE",
                        latest.getScoreName(context, latest.getScoreMainIndex()));
                bundle.putString("KEY_SCORE_SUB1_TITLE",
                        latest.getScoreName(context, latest.getScoreSub1Index()));
                bundle.putString("KEY_SCORE_SUB2_TITLE",
                        latest.getScoreName(context, latest.getScoreSub2Index()));
            }
            headerFragment.setArguments(bundle);
            showHeaderFragment(headerFragment);
        }

        headerFragment = new DividerFactory();
        showHeaderFragment(headerFragment);

        clearScrollableLayout();

        // fill with score rows

        if (startupScoreReport != null) {
            int i = 0;
            ArrayList<BWScorePersonal> history = startupScoreReport.getBwScorePersonalHistory();
            for (BWScorePersonal week : history) {

                // The row id equals the week's position in the history; for example, the third
                // week gets 2. onSelected receives it back as an index into the same list.
                int id = i;

                // get score and comment

                Context context = getApplicationContext();
                String weekName = week.getScoreRawWeek();
                String mainScore = week.getScoreText(context, week.getScoreMainIndex());
                int mainColor = week.getScoreColor(context, week.getScoreMainIndex());
                String sub1Score = week.getScoreText(context, week.getScoreSub1Index());
                int sub1Color = week.getScoreColor(context, week.getScoreSub1Index());
                String sub2Score = week.getScoreText(context, week.getScoreSub2Index());
                int sub2Color = week.getScoreColor(context, week.getScoreSub2Index());

                // Every row is given 0 for its acknowledgement resource.
                int resId = 0;

                Fragment scoreRow = new WeeklyScoreRowFragment();
                Bundle b = new Bundle();
                b.putInt("KEY_CLICK_ID", id);
                b.putString("KEY_WEEK", weekName);
                b.putString("KEY_MAIN", mainScore);
                b.putInt("KEY_MAIN_COLOR", mainColor);
                b.putString("KEY_SUB1", sub1Score);
                b.putInt("KEY_SUB1_COLOR", sub1Color);
                b.putString("KEY_SUB2", sub2Score);
                b.putInt("KEY_SUB2_COLOR", sub2Color);
                b.putInt("KEY_ACK_RES_ID", resId);
                scoreRow.setArguments(b);

                showInScrollable(scoreRow);

                i++;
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

    @Override
    public final void onSelected(int sel) {
        final int position = sel;
        // Lookup and navigation go through runIfActive rather than running directly in the
        // selection callback.
        runIfActive(new Runnable() {
            @Override
            public final void run() {
                ScoreReportCache rawReport = (ScoreReportCache) WeeklyScoreActivity.this.getServiceContainer().getService(27);
                // The report is read again at click time, so the index is applied to whatever the
                // cache holds now.
                BWScoreReport scoreReport = rawReport.getCachedScoreReport();
                if (scoreReport != null) {
                    BWScorePersonal week = (BWScorePersonal) scoreReport.getBwScorePersonalHistory().get(position);
                    Intent i = new Intent(WeeklyScoreActivity.this, WeekScoreDetailActivity.class);
                    // Only the week's key is passed; the detail screen finds the week itself in
                    // the same cache.
                    i.putExtra("KeyScoreRawWeek", week.getScoreRawWeek());
                    WeeklyScoreActivity.this.startActivity(i);
                    // Forward animation, the mirror of the back slide used in onLayoutReady.
                    WeeklyScoreActivity.this.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                }
            }
        });
    }
}
