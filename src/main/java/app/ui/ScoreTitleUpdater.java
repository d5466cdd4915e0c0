/*
 * Reloads the score pager when it is resumed and then sets the header title. A non-empty given
 * title takes priority. Otherwise the app.title.for.tab meta-data decides between the app name and
 * the score label.
 */
package app.ui;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.ScoreActivity;

import app.core.AppMetaData;
import app.service.ScoreReportCache;

public final class ScoreTitleUpdater implements Runnable {
    public final ScoreActivity activity;
    public final String title;

    @Override
    public final void run() {
        ScoreActivity scoreActivity;
        // A missing or non-resumed pager only skips the reload, and the header is still updated
        // below.
        if (this.activity.scorePagerFragment != null && this.activity.scorePagerFragment.isResumed()) {
            scoreActivity = this.activity;
            scoreActivity.scorePagerFragment.loadScores(((ScoreReportCache)scoreActivity.getServiceContainer().getService(27)).getScoreType(), this.activity.selectedOrgId);
        }

        scoreActivity = this.activity;
        if (scoreActivity.headerFragment != null) {
            String appName = this.activity.getResources().getString(R.string.app_name);
            String scoreDes = this.activity.getResources().getString(R.string.score);
            String title = AppMetaData.getBooleanMetaData(this.activity.getApplicationContext(), "app.title.for.tab", false) ? appName : scoreDes;
            // The stored title must not be null, since isEmpty is called on it.
            this.activity.headerFragment.setHeaderText(!this.title.isEmpty() ? this.title : title);
        }
    }

    public ScoreTitleUpdater(ScoreActivity activity, String title) {
        super();
        this.activity = activity;
        this.title = title;
    }
}
