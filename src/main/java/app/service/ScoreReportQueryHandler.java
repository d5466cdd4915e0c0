/*
 * Handles the reply to a score query for a PersonalScoreHandler. Each returned group is wrapped in
 * a ScoreReportLafargeGroup and combined with the requested vehicles into a BWScoreReport. The
 * report is saved in the owner's ScoreReportCache, the fetch time is stamped, and then the cached
 * report is handed to the owner's callback. Failures pass only the message to that callback.
 */
package app.service;

import com.talvolia.datamodel.BWScoreReport;
import com.talvolia.datamodel.ScoreReportLafargeGroup;
import com.mivaren.context.IvmsScoreGroup;
import com.mivaren.context.QueryHandler;

import java.util.ArrayList;
import java.util.List;

public final class ScoreReportQueryHandler implements QueryHandler {
    public final PersonalScoreHandler owner;
    public final List vehicles;

    @Override
    public final void OnFail(int code, String message) {
        ScoreReportCache.ScoreReportCallback callback = this.owner.callback;
        if (callback != null) {
            callback.onError(message);
        }
    }

    @Override
    public final void Result(Object o) {
        ArrayList result = (ArrayList) o;
        ArrayList scoreList = new ArrayList();

        for (IvmsScoreGroup group : (ArrayList<IvmsScoreGroup>) result) {
            scoreList.add(new ScoreReportLafargeGroup(group));
        }

        ScoreReportCache cache = this.owner.service;
        BWScoreReport report = new BWScoreReport(this.vehicles, scoreList);
        cache.saveScoreReport(report);

        this.owner.service.lastFetchTime = System.currentTimeMillis();

        PersonalScoreHandler handler = this.owner;
        ScoreReportCache.ScoreReportCallback callback = handler.callback;
        if (callback != null) {
            // The callback gets the report read back from the cache, not the instance just built.
            BWScoreReport scoreReport = handler.service.getCachedScoreReport();
            callback.onSuccess(scoreReport);
        }
    }

    public ScoreReportQueryHandler(PersonalScoreHandler owner, List list) {
        this.owner = owner;
        this.vehicles = list;
    }
}
