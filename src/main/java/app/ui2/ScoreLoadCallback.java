/*
 * Reacts to a score report load by showing the report or a no-score view. Success and error are
 * handled the same way: both read the report from the cache, not from the result passed in. The UI
 * work is posted to the UI thread and skipped when the activity is gone or paused.
 */
package app.ui2;

import android.view.View;

import com.talvolia.datamodel.BWScoreReport;

import app.service.ScoreReportCache;
import app.ui.BaseFragmentActivity;

public final class ScoreLoadCallback implements ScoreReportCache.ScoreReportCallback {

	public final ScoreFragment dashboardFragment;
	public final ScoreReportCache reportLoader;

	public ScoreLoadCallback(ScoreFragment dashboardFragment, ScoreReportCache reportLoader) {
		this.dashboardFragment = dashboardFragment;
		this.reportLoader = reportLoader;
	}

	/**
	 * The result argument is unused; the cached report is read instead.
	 */
	@Override
	public final void onSuccess(BWScoreReport result) {
		dashboardFragment.runOnUiThreadSafe(new Runnable() {
			@Override
			public void run() {
				BaseFragmentActivity activity = (BaseFragmentActivity) dashboardFragment.getActivity();
				// Skipping a paused activity means the view is updated only by a load that
				// finishes while it is visible.
				if (activity == null || activity.paused) return;

				final BWScoreReport scoreReport = reportLoader.getCachedScoreReport();
				// The score is shown unless there is no cached report, or the report asks to hide
				// zero scores and its main rate is 0. For example, hideScoreWhenZero true with
				// main rate 0 shows the no-score view, while a main rate of 72 is displayed.
				if (scoreReport != null && (scoreReport.getHideScoreWhenZero() == false ||
						scoreReport.getScoreMainRate() != 0f)) {
					dashboardFragment.displayReport(scoreReport);
				} else {
					dashboardFragment.scoreLayout.setVisibility(View.INVISIBLE);
					dashboardFragment.noScoreLayout.setVisibility(View.VISIBLE);
					// The pull-to-refresh spinner is stopped here only in the no-score branch.
					dashboardFragment.refreshLayout.setRefreshing(false);
				}
			}
		});
	}

	/**
	 * An error can still show a report cached by an earlier load.
	 */
	@Override
	public final void onError(String message) {
		dashboardFragment.runOnUiThreadSafe(new Runnable() {
			@Override
			public void run() {
				BaseFragmentActivity activity = (BaseFragmentActivity) dashboardFragment.getActivity();
				if (activity == null || activity.paused) return;

				final BWScoreReport scoreReport = reportLoader.getCachedScoreReport();
				if (scoreReport != null && (scoreReport.getHideScoreWhenZero() == false ||
						scoreReport.getScoreMainRate() != 0f)) {
					dashboardFragment.displayReport(scoreReport);
				} else {
					dashboardFragment.scoreLayout.setVisibility(View.INVISIBLE);
					dashboardFragment.noScoreLayout.setVisibility(View.VISIBLE);
					dashboardFragment.refreshLayout.setRefreshing(false);
				}
			}
		});
	}
}
