/*
 * Turns a TaskCallback result into ScoreReportCache state. On success it records the fetch time,
 * stores the first score of the returned list as a BWScoreReport, and hands the caller whatever
 * the cache then holds. On failure it passes the error's text to the callback and leaves the cache
 * alone.
 */
package app.service;

import com.talvolia.datamodel.BWScoreReport;
import com.talvolia.datamodel.ScoreReportAccuscore;
import com.talvolia.datamodel.ScoreReportAccuscoreList;

import java.util.ArrayList;

import app.api.ApiError;
import app.api.TaskCallback;

public final class ScoreReportCallbackAdapter implements TaskCallback   {
    public final ScoreReportCache.ScoreReportCallback callback;
    public final ScoreReportCache repository;
    public ScoreReportCallbackAdapter(ScoreReportCache repository, ScoreReportCache.ScoreReportCallback callback) {
        this.repository = repository;
        this.callback = callback;
    }
    @Override
    public void onScoreFailed(ApiError error) {
        if (callback != null) {
            callback.onError(error.toString());
        }
    }

    @Override
    public void onSuccess(Object bwaPayloadScoreReportList) {
        ScoreReportAccuscoreList scoreReportList = (ScoreReportAccuscoreList) bwaPayloadScoreReportList;

        // Update the cache
        repository.lastFetchTime = System.currentTimeMillis();

        // A null or empty list still updates lastFetchTime, and the caller then receives the
        // report that was cached before.
        if (scoreReportList != null) {
            ArrayList<ScoreReportAccuscore> scores = scoreReportList.getScore();
            if (scores != null && scores.size() > 0) {
                ScoreReportAccuscore scoreReportAccuscore = scores.get(0);

                BWScoreReport scoreReport = new BWScoreReport(scoreReportAccuscore);
                repository.saveScoreReport(scoreReport);
            }
        }

        // Notify the caller
        if (callback != null) {
            callback.onSuccess(repository.getCachedScoreReport());
        }
    }
}
