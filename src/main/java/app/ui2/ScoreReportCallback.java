package app.ui2;

import app.service.TripService;

import com.talvolia.datamodel.BWScoreReport;

/**
 * Carries the fragment, report and org id into the remaining-distance result.
 */
public final class ScoreReportCallback implements TripService.DistanceCallback {
    public final ScoreFragment fragment;
    public final BWScoreReport report;
    public final int orgId;

    public ScoreReportCallback(ScoreFragment fragment, BWScoreReport report, int orgId) {
        this.fragment = fragment;
        this.report = report;
        this.orgId = orgId;
    }
}
