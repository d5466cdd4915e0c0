package app.ui2;

import android.os.Handler;
import android.os.Looper;

import app.service.TripService;

import com.talvolia.datamodel.BWScoreReport;

/**
 * Carries the fragment, report and org id into the remaining-distance result, which the trip
 * service hands to the main thread through host.
 */
public final class ScoreReportCallback implements TripService.DistanceCallback {
    public final ScoreFragment owner;
    public final Handler host = new Handler(Looper.getMainLooper());
    public final BWScoreReport report;
    public final int orgId;

    public ScoreReportCallback(ScoreFragment fragment, BWScoreReport report, int orgId) {
        this.owner = fragment;
        this.report = report;
        this.orgId = orgId;
    }
}
