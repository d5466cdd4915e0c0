/*
 * Fills the team pager once a score report is available. It takes the report's score groups,
 * optionally only one organisation's, and installs either a pager of those groups or a team pager.
 * It also resets the owner's selected and saved indices, fades the pager in if it was invisible,
 * and keeps selectedIndex following the current page.
 */
package app.ui2;

import android.view.View;
import android.view.animation.AlphaAnimation;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talvolia.datamodel.BWScoreGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PopulatePagerRunnable implements Runnable {
    public final ScoreReportCallback pagerOwner;
    public final double position;

    public PopulatePagerRunnable(final ScoreReportCallback pagerOwner, final double position) {
        this.pagerOwner = pagerOwner;
        this.position = position;
    }

    @Override
    public final void run() {
        // Stops when the owner has no pager view.
        if (this.pagerOwner.owner.teamPager == null) {
            return;
        }


        List<BWScoreGroup> scores = new ArrayList<>();
        // A nonzero owner orgId turns on filtering by the callback's orgId; zero keeps every
        // group.
        if (this.pagerOwner.owner.orgId != 0) {
            for (BWScoreGroup group : this.pagerOwner.report.getBwScoreGroup()) {
                if (group.getOrgId() == this.pagerOwner.orgId) {
                    scores.add(group);
                }
            }
        } else {
            scores = this.pagerOwner.report.getBwScoreGroup();
        }

        boolean hasTeam = this.pagerOwner.owner.getSessionService().hasOrganizations();
        FragmentStatePagerAdapter adapter;

        // The score-group pager is used only when there are groups and position is exactly 0; for
        // example, three groups give a selectedIndex of 0 and a savedIndex of 2. Any other case
        // gets a TeamPagerAdapter built with the organizations flag and the position.
        if (scores.size() > 0 && position == 0.0D) {
            this.pagerOwner.owner.selectedIndex = 0;
            this.pagerOwner.owner.savedIndex = scores.size() - 1;
            Collections.sort(scores, BWScoreGroup.COMPARATOR);
            // The adapter receives a new list holding the sorted groups.
            adapter = this.pagerOwner.owner.new ScoreGroupPagerAdapter(new ArrayList<>(scores), this.pagerOwner.owner.listenerId, this.pagerOwner.owner.getChildFragmentManager());
        } else {
            this.pagerOwner.owner.selectedIndex = 0;
            this.pagerOwner.owner.savedIndex = 0;
            adapter = this.pagerOwner.owner.new TeamPagerAdapter(this.pagerOwner.owner.getChildFragmentManager(), hasTeam, this.position);
        }

        this.pagerOwner.owner.teamPager.setAdapter(adapter);
        int visibility = this.pagerOwner.owner.teamPager.getVisibility();
        // The 300 ms fade runs only when the pager was invisible.
        if (visibility == View.INVISIBLE) {
            this.pagerOwner.owner.teamPager.setVisibility(View.VISIBLE);
            AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
            animation.setDuration(300L);
            this.pagerOwner.owner.teamPager.startAnimation(animation);
        }

        ViewPager teamPager = this.pagerOwner.owner.teamPager;
        ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrollStateChanged(int state) {
            }

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public final void onPageSelected(int position) {
                PopulatePagerRunnable.this.pagerOwner.owner.selectedIndex = position;
            }

            // Equality by class makes every instance of this listener equal to the others. The
            // remove call below matches by equals, so it drops an instance added by an earlier
            // run, and only one stays registered.
            @Override
            public final boolean equals(Object other) {
                return other != null && other.getClass() == getClass();
            }

            @Override
            public final int hashCode() {
                return getClass().hashCode();
            }
        };
        teamPager.removeOnPageChangeListener(pageListener);
        teamPager.addOnPageChangeListener(pageListener);
    }
}
