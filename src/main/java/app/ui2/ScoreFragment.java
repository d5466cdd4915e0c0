/*
 * Fragment for the score screen. It draws a score report on a 180-degree scale with a rotating
 * marker, plus two sub-score bars and texts, a coach button and a panic-alert button. setupViews
 * binds the views and shows the cached report at once through displayReport, or a refresh spinner
 * when there is none or it must be hidden at zero. loadScore runs from pull-to-refresh, from
 * onResume after a delay, and from loadScores; it asks the score cache for a fresh report and
 * hands it to ScoreLoadCallback. displayReport fills the texts, and on the next layout it places
 * the marker with updateMarker and posts AnimateScoreRunnable. updateScoreReport refreshes the
 * panic controls and requests the remaining distance for the current orgId.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.core.Config;
import app.core.TrigTables;
import app.core.TypefaceCache;
import app.service.ScoreReportCache;
import app.service.ServiceFactory;
import app.service.ThemeManager;
import app.service.TripService;
import compat.DrawableLoader;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.WeeklyScoreActivity;
import com.talvolia.datamodel.BWClientConfig;
import com.talvolia.datamodel.BWScoreGroup;
import com.talvolia.datamodel.BWScoreReport;

import java.util.ArrayList;

public class ScoreFragment extends BaseFragment {
    /**
     * Org id used when the arguments carry no keyOrgId.
     */
    public static final int DEFAULT_VALUE = 0;
    public ImageView scaleView;
    public LinearLayout scoreLayout;
    public ImageView markerView;
    /**
     * Read from the arguments and passed unchanged into each score-group page.
     */
    public int listenerId;
    public TextView mainScoreText;
    public TextView sub1TitleText;
    public TextView sub2TitleText;
    public TextView sub1Text;
    public TextView sub2Text;
    public TextView mainDiffText;
    public ProgressBar sub1Progress;
    public ProgressBar sub2Progress;
    public TextView coachText;
    public ImageButton coachButton;
    /**
     * Org whose report is shown. It is set from the arguments, then by updateScoreReport and
     * loadScores.
     */
    public int orgId;
    public ViewPager teamPager;
    public TextView alertText;
    public ImageButton alertButton;
    public int selectedIndex = 0;
    public int savedIndex = 0;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Value on the 0 to 100 scale that displayReport passes to updateMarker after layout. It
     * starts at 0.
     */
    public float scoreAngle = 0.0f;
    /**
     * Progress set on the two sub-score bars after layout, truncated to int. Both start at 0.
     */
    public float sub1ProgressValue = 0.0f;
    public float sub2ProgressValue = 0.0f;
    public LinearLayout noScoreLayout;
    /**
     * Marker geometry in pixels, cached by updateMarker. 0 means not measured yet, so each value
     * is recomputed until the scale image has a non-zero size.
     */
    public int markerSize = 0;
    public int centerX = 0;
    public int centerY = 0;
    public int ringRadius = 0;

    /**
     * Pager with one TeamScoreFragment per score group, in list order. getCount follows the list's
     * current size.
     */
    public final class ScoreGroupPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        public ArrayList<BWScoreGroup> groups;
        public int listenerId;

        public ScoreGroupPagerAdapter(ArrayList<BWScoreGroup> groups, int listenerId, androidx.fragment.app.FragmentManager fm) {
            super(fm);
            this.groups = groups;
            this.listenerId = listenerId;
        }

        @Override
        public final int getCount() {
            return this.groups.size();
        }

        @Override
        public final Fragment getItem(int position) {
            Context context = ScoreFragment.this.getContext();
            BWScoreGroup scoreGroup = (BWScoreGroup) this.groups.get(position);
            // Capacity 11 matches the eight strings, one int and two booleans put below.
            Bundle arguments = new Bundle(11);
            Fragment teamScoreFragment = new TeamScoreFragment();
            arguments.putString("fragmentTitleKey", scoreGroup.getGroupTitle(context));
            arguments.putString("scoreMainTitleKey", scoreGroup.getScoreMainName(context));
            arguments.putString("scoreMainTextKey", scoreGroup.getScoreMainText());
            arguments.putString("scoreSub1TitleKey", scoreGroup.getScoreSub1Name(context));
            arguments.putString("scoreSub1TextKey", scoreGroup.getScoreSub1Text());
            arguments.putString("scoreSub2TitleKey", scoreGroup.getScoreSub2Name(context));
            arguments.putString("scoreSub2TextKey", scoreGroup.getScoreSub2Text());
            arguments.putString("rankTextKey", scoreGroup.getRankText(context));
            arguments.putInt("listenerId", this.listenerId);
            // Arrows mark where a neighbour page exists. With 3 groups, page 0 has only a right
            // arrow and page 2 only a left one; a single group gets neither.
            arguments.putBoolean("hasLeftArrow", position != 0);
            arguments.putBoolean("hasRightArrow", position != this.groups.size() + -1);
            teamScoreFragment.setArguments(arguments);
            return teamScoreFragment;
        }
    }

    /**
     * Pager with exactly one placeholder page, which carries the team flag and the remaining
     * challenge distance.
     */
    public final class TeamPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        public boolean hasTeam;
        public double remainingDistance;

        public TeamPagerAdapter(androidx.fragment.app.FragmentManager fm, boolean hasTeam, double remainingDistance) {
            super(fm);
            this.hasTeam = hasTeam;
            this.remainingDistance = remainingDistance;
        }

        @Override
        public final int getCount() {
            return 1;
        }

        @Override
        public final Fragment getItem(int position) {
            Bundle arguments = new Bundle();
            Fragment teamScoreFragment = new ScoreTeamPlaceholderFragment();
            arguments.putBoolean("keyHasTeam", this.hasTeam);
            arguments.putDouble("keyRemainingChallengeDistance", this.remainingDistance);
            teamScoreFragment.setArguments(arguments);
            return teamScoreFragment;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_score;
    }

    @Override
    public void setupViews(ServiceFactory serviceLocator, View v) {
        // getArguments() must be non-null here. A missing keyOrgId gives DEFAULT_VALUE, and a
        // missing listenerId gives 0.
        this.orgId = getArguments().getInt("keyOrgId", DEFAULT_VALUE);
        this.listenerId = getArguments().getInt("listenerId");
        Typeface tf = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        this.scoreLayout = (LinearLayout) v.findViewById(R.id.linear_layout_score);
        this.scaleView = (ImageView) v.findViewById(R.id.image_view_score_scale);
        this.markerView = (ImageView) v.findViewById(R.id.image_view_score_marker);
        // INVISIBLE keeps the view's layout space. The marker is shown again only after
        // updateMarker has rotated it.
        this.markerView.setVisibility(View.INVISIBLE);
        this.mainScoreText = (TextView) v.findViewById(R.id.text_view_score_main);
        this.mainScoreText.setTypeface(tf);
        this.sub1TitleText = (TextView) v.findViewById(R.id.text_view_score_sub1_title);
        this.sub1TitleText.setTypeface(tf);
        this.sub2TitleText = (TextView) v.findViewById(R.id.text_view_score_sub2_title);
        this.sub2TitleText.setTypeface(tf);
        this.sub1Text = (TextView) v.findViewById(R.id.text_view_score_sub1_text);
        this.sub1Text.setTypeface(tf);
        this.sub2Text = (TextView) v.findViewById(R.id.text_view_score_sub2_text);
        this.sub2Text.setTypeface(tf);
        this.mainDiffText = (TextView) v.findViewById(R.id.text_view_score_main_diff);
        this.mainDiffText.setTypeface(tf);
        this.sub1Progress = (ProgressBar) v.findViewById(R.id.progress_bar_sub1);
        this.sub2Progress = (ProgressBar) v.findViewById(R.id.progress_bar_sub2);
        ScrollView mainScrollView = (ScrollView) v.findViewById(R.id.scroll_view);
        this.teamPager = (ViewPager) v.findViewById(R.id.view_pager_team);
        this.teamPager.setVisibility(View.INVISIBLE);
        this.noScoreLayout = (LinearLayout) v.findViewById(R.id.linear_layout_no_score);
        ThemeManager themeManager = getThemeService();
        ((ImageView) v.findViewById(R.id.image_view_no_score)).setImageDrawable(themeManager.logoDrawable);
        TextView noScoreText = (TextView) v.findViewById(R.id.text_view_no_score);
        noScoreText.setTypeface(tf);
        noScoreText.setText(getResources().getString(R.string.keep_driving_safe));
        TextView driveYourBestText = (TextView) v.findViewById(R.id.text_view_no_score_drive_your_best);
        driveYourBestText.setTypeface(tf);
        driveYourBestText.setText(getResources().getString(R.string.driver_challenge_encouragement_incomplete));
        this.refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        this.refreshLayout.setColorSchemeResources(R.color.accent1);
        // Pulling down fetches a fresh report. displayReport is what stops the spinner.
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ScoreFragment.loadScore(ScoreFragment.this);
            }
        });
        // While the team pager is touched, neither the refresh layout nor the scroll view takes the gesture
        this.teamPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // A cancelled gesture ends like an up. Any other action leaves the current enabled
                // and intercept state unchanged.
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        ScoreFragment.this.refreshLayout.setEnabled(true);
                        mainScrollView.requestDisallowInterceptTouchEvent(false);
                    }
                } else {
                    ScoreFragment.this.refreshLayout.setEnabled(false);
                    mainScrollView.requestDisallowInterceptTouchEvent(true);
                }
                // Passes the event to the pager itself and returns false, so this listener does
                // not mark the touch as consumed.
                v.onTouchEvent(event);
                return false;
            }
        });
        this.alertText = (TextView) v.findViewById(R.id.text_view_alert);
        this.alertButton = (ImageButton) v.findViewById(R.id.image_button_alert);
        // Must follow the two lookups above, since it sets the visibility of both views.
        updatePanicVisibility();
        this.alertButton.setOnClickListener(new PanicButtonClickListener(this));

        this.coachText = (TextView) v.findViewById(R.id.text_view_coach);
        this.coachButton = (ImageButton) v.findViewById(R.id.image_button_coach);
        this.coachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = ScoreFragment.this.getActivity();
                // Opens the weekly score screen with a slide-in animation.
                activity.startActivity(new Intent(activity, WeeklyScoreActivity.class));
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
        });
        ServiceFactory services = getServiceLocator();
        // Service 27 is cast to ScoreReportCache. Without a service locator the report counts as
        // missing.
        BWScoreReport report = services != null ? ((ScoreReportCache) services.getService(27)).getCachedScoreReport() : null;
        // No report, or a zero main rate on a report that asks to hide zero, hides both layouts
        // and shows the spinner. displayReport is then skipped, so the screen waits for a fetched
        // report.
        if (report == null || (report.getHideScoreWhenZero() && report.getScoreMainRate() == 0.0f)) {
            this.scoreLayout.setVisibility(View.INVISIBLE);
            this.noScoreLayout.setVisibility(View.INVISIBLE);
            this.refreshLayout.setRefreshing(true);
            return;
        }
        displayReport(report);
    }

    public void updatePanicVisibility() {
        boolean showPanicButton = false;
        // The controls show only when a client config exists and allows the button and the session
        // has at least one organization. Otherwise GONE also frees their layout space.
        BWClientConfig clientConfig = getTripsService().getClientConfig();
        if (clientConfig != null && clientConfig.showPanicButton()) {
            showPanicButton = true;
        }
        if (!getSessionService().getOrganizations().isEmpty() && showPanicButton) {
            this.alertText.setVisibility(View.VISIBLE);
            this.alertButton.setVisibility(View.VISIBLE);
            // Draws the label above overlapping sibling views.
            this.alertText.bringToFront();
            return;
        }
        this.alertText.setVisibility(View.GONE);
        this.alertButton.setVisibility(View.GONE);
    }

    public void updateScoreReport(BWScoreReport scoreReport, int orgId) {
        // Stored first so later refresh and display calls use this org.
        this.orgId = orgId;
        updatePanicVisibility();
        TripService tripService = getScheduleService();
        // With no report or no trip service, only the panic controls are updated.
        // ScoreReportCallback carries the report and org into the remaining-distance result.
        if (scoreReport != null && tripService != null) {
            tripService.refreshRemainingDistance(new ScoreReportCallback(this, scoreReport, orgId));
        }
    }

    public void displayReport(BWScoreReport scoreReport) {
        BWClientConfig tripsClientConfig = getTripsService().getClientConfig();
        boolean hasScoreHistory = false;
        // Without a client config the coach is allowed. The coach shows only when it is allowed
        // and the report has personal history.
        boolean showCoach = tripsClientConfig != null ? tripsClientConfig.showCoach() : true;
        if (showCoach && !scoreReport.getBwScorePersonalHistory().isEmpty()) {
            hasScoreHistory = true;
        }
        // 0 and 8 are View.VISIBLE and View.GONE, applied to both coach views.
        int i;
        TextView textView = this.coachText;
        if (hasScoreHistory) {
            i = 0;
        } else {
            i = 8;
        }
        textView.setVisibility(i);
        ImageButton imageButton = this.coachButton;
        if (hasScoreHistory) {
            i = 0;
        } else {
            i = 8;
        }
        imageButton.setVisibility(i);
        final float scoreMainFromReport = scoreReport.getScoreMainRate();
        final float scoreSub1FromReport = scoreReport.getScoreSub1Rate();
        final float scoreSub2FromReport = scoreReport.getScoreSub2Rate();
        // Also refreshes the panic controls and requests the remaining distance for the current
        // org.
        updateScoreReport(scoreReport, this.orgId);
        this.scoreLayout.setVisibility(View.VISIBLE);
        this.noScoreLayout.setVisibility(View.INVISIBLE);
        this.refreshLayout.setRefreshing(false);
        this.sub1TitleText.setText(scoreReport.getScoreSub1Name(getContext()));
        this.sub2TitleText.setText(scoreReport.getScoreSub2Name(getContext()));
        this.mainScoreText.setText(scoreReport.getScoreMainText());
        // Progress texts must not be null, and an empty one adds nothing. A main diff of 5 shows
        // as "(5)", and sub1 text 80 with diff 5 shows as "80 (5)".
        String mainDiffText = scoreReport.getScoreMainProgressText();
        TextView textView2 = this.mainDiffText;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(mainDiffText.isEmpty() ? "" : "(" + mainDiffText + ")");
        textView2.setText(stringBuilder.toString());
        String sub1Diff = scoreReport.getScoreSub1ProgressText();
        TextView textView3 = this.sub1Text;
        StringBuilder stringBuilder2 = new StringBuilder();
        stringBuilder2.append(scoreReport.getScoreSub1Text());
        stringBuilder2.append(sub1Diff.isEmpty() ? "" : " (" + sub1Diff + ")");
        textView3.setText(stringBuilder2.toString());
        String sub2Diff = scoreReport.getScoreSub2ProgressText();
        TextView textView4 = this.sub2Text;
        StringBuilder stringBuilder3 = new StringBuilder();
        stringBuilder3.append(scoreReport.getScoreSub2Text());
        stringBuilder3.append(sub2Diff.isEmpty() ? "" : " (" + sub2Diff + ")");
        textView4.setText(stringBuilder3.toString());
        // Once laid out, place the marker and start the score animation
        this.scoreLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so this placement runs once per displayReport call.
                ScoreFragment.this.scoreLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Context context = ScoreFragment.this.getContext();
                // A null context means the fragment is detached, so nothing is drawn.
                if (context != null) {
                    // Rates are multiplied by 100, so a rate of 0.42 gives 42.
                    float scoreMain = 100.0f * scoreMainFromReport;
                    float scoreSub1 = 100.0f * scoreSub1FromReport;
                    float scoreSub2 = 100.0f * scoreSub2FromReport;
                    ScoreFragment.this.updateMarker(ScoreFragment.this.scoreAngle);
                    // Sub texts turn white only above 25. A rate of 0.3 gives 30 and white text,
                    // while 0.25 gives exactly 25 and black.
                    if (scoreSub1 > 25.0f) {
                        ScoreFragment.this.sub1Text.setTextColor(DrawableLoader.getColor(context, R.color.white));
                    } else {
                        ScoreFragment.this.sub1Text.setTextColor(DrawableLoader.getColor(context, R.color.black));
                    }
                    if (scoreSub2 > 25.0f) {
                        ScoreFragment.this.sub2Text.setTextColor(DrawableLoader.getColor(context, R.color.white));
                    } else {
                        ScoreFragment.this.sub2Text.setTextColor(DrawableLoader.getColor(context, R.color.black));
                    }
                    // The bars take the stored progress values, not this report's. This report's
                    // values go to AnimateScoreRunnable, which is posted 150 ms later.
                    ScoreFragment.this.sub1Progress.setProgress((int) ScoreFragment.this.sub1ProgressValue);
                    ScoreFragment.this.sub2Progress.setProgress((int) ScoreFragment.this.sub2ProgressValue);
                    new Handler(Looper.getMainLooper()).postDelayed(new AnimateScoreRunnable(ScoreFragment.this, scoreMain, scoreSub1, scoreSub2), 150L);
                }
            }
        });
    }

    public void updateMarker(float value) {
        // Maps 0 to 100 onto 270 to 450 degrees: 0 gives 270, 50 gives 360 and 100 gives 450.
        float rotation = ((value / 100.0f) * 180.0f) + 270.0f;
        // scoreHeight holds the scale image's width and w its height. The horizontal centre uses
        // the width and every other size uses the height.
        int scoreHeight = this.scaleView.getWidth();
        int w = this.scaleView.getHeight();
        // Marker size, ring centre and ring radius relative to the scale image
        if (this.markerSize == 0) {
            // A scale 300 px high gives a 57 px marker, a centre 254 px down and a 178 px ring
            // radius.
            this.markerSize = (int) (((double) w) * 0.1913d);
        }
        if (this.centerX == 0) {
            this.centerX = (int) (((double) scoreHeight) * 0.5d);
        }
        if (this.centerY == 0) {
            this.centerY = (int) (((double) w) * 0.847d);
        }
        if (this.ringRadius == 0) {
            this.ringRadius = (int) (((double) w) * 0.5948d);
        }
        int radius = this.ringRadius;
        // The angle is scaled to a table index and masked with ANGLE_MASK. Each offset is
        // truncated to int.
        int x_offset = (int) (((float) radius) * TrigTables.sinTable[(int) (rotation * TrigTables.DEG_TO_INDEX) & TrigTables.ANGLE_MASK]);
        int y_offset = (int) (((float) radius) * TrigTables.cosTable[(int) (TrigTables.DEG_TO_INDEX * rotation) & TrigTables.ANGLE_MASK]);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.markerView.getLayoutParams();
        layoutParams.height = this.markerSize;
        layoutParams.width = this.markerSize;
        // Subtracting half the marker size centres the marker on the ring point. The top margin
        // subtracts y_offset because screen y grows downwards. With markerSize 40 and centerX 200,
        // the left margin is 180 + x_offset.
        int half = this.markerSize >> 1;
        layoutParams.setMargins((this.centerX - half) + x_offset, (this.centerY - half) - y_offset, 0, 0);
        this.markerView.setLayoutParams(layoutParams);
        final float f = rotation;
        // Rotation and visibility wait for the next layout, so the marker appears only after its
        // new size and position take effect.
        this.markerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ScoreFragment.this.markerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ScoreFragment.this.markerView.setRotation(f);
                ScoreFragment.this.markerView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads one second after each resume, with the load wrapped in runOnUiThreadSafe.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ScoreFragment.this.runOnUiThreadSafe(new Runnable() {
                    @Override
                    public void run() {
                        ScoreFragment.loadScore(ScoreFragment.this);
                    }
                });
            }
        }, 1000);
    }

    /**
     * Shows the scores of another organization (the schedule picked on the score screen): the
     * org is kept for the team pages and a fresh report is requested. The score type is the one
     * the score cache fetches by, so it needs no use here.
     */
    public void loadScores(Config.ScoreType scoreType, int orgId) {
        // Kept for later report updates, because loadScore itself does not take the org.
        this.orgId = orgId;
        loadScore(this);
    }

    /**
     * Redraws the team pages and the panic controls for the current org from the report already
     * held, while a fresh one may still be on its way.
     */
    public void refresh() {
        ServiceFactory services = getServiceLocator();
        BWScoreReport report = services != null ? ((ScoreReportCache) services.getService(27)).getCachedScoreReport() : null;
        // Skipped when the view is gone, since updateScoreReport touches the alert views. A null
        // report still updates the panic controls.
        if (getView() != null) {
            updateScoreReport(report, this.orgId);
        }
    }

    /**
     * Requests a fresh report from the score cache, while the fragment has its activity.
     * ScoreLoadCallback receives the result together with that cache.
     */
    public static void loadScore(ScoreFragment fragment) {
        ServiceFactory serviceLocator = fragment.getServiceLocator();
        // No service locator or no cache ends the call without fetching.
        ScoreReportCache scoreReportCache = null;
        if (serviceLocator != null) {
            scoreReportCache = (ScoreReportCache) serviceLocator.getService(27);
        }
        if (scoreReportCache == null) {
            return;
        }
        scoreReportCache.fetchScoreReport(fragment.getContext(), new ScoreLoadCallback(fragment, scoreReportCache));
    }
}
