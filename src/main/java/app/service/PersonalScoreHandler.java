package app.service;

import com.talvolia.datamodel.ScoreReportLafargePersonal;
import com.mivaren.context.FleetManager;
import com.mivaren.context.IvmsScorePersonal;
import com.mivaren.context.PaginatedQueryHandler;

import java.util.ArrayList;

public final class PersonalScoreHandler implements PaginatedQueryHandler {
    public final ScoreReportCache service;
    public final ScoreReportCache.ScoreReportCallback callback;

    public PersonalScoreHandler(ScoreReportCache service, ScoreReportCache.ScoreReportCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void OnFail(int code, String message) {
        if (callback != null) callback.onError(message);
    }

    @Override
    public void Result(int page, int pageSize, int total, Object result) {
        // Converts each raw personal score, then requests the group scores for the week of the
        // first converted entry. Both lists then go to ScoreReportQueryHandler. A driver without
        // weekly scores has no week to ask of: the report has no group scores.
        ArrayList<IvmsScorePersonal> list = (ArrayList<IvmsScorePersonal>) result;
        final ArrayList<ScoreReportLafargePersonal> scores = new ArrayList<>();

        for (IvmsScorePersonal rawScore : list) {
            scores.add(new ScoreReportLafargePersonal(rawScore));
        }

        if (scores.isEmpty()) {
            new ScoreReportQueryHandler(this, scores).Result(new ArrayList<>());
            return;
        }
        FleetManager.GetIvmsScoresGroup(scores.get(0).getWeek(), new ScoreReportQueryHandler(this, scores));
    }
}
