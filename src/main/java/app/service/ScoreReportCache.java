/*
 * Keeps the last score report as a serialized string in preferences under keyScoreReport_v4 and
 * decides when to fetch a fresh one. A fetch goes to one of three sources chosen by the configured
 * score type. Each source gets a handler built from this cache and the callback.
 */
package app.service;

import android.content.Context;

import app.core.Config;
import app.settings.store.LongStore;
import app.settings.store.MivarenPrefs;
import com.talvolia.datamodel.BWScoreReport;
import com.mivaren.context.FleetManager;

public final class ScoreReportCache implements JobStore {
    public long lastFetchTime = 0;
    public AuthService repository;
    public LongStore preferences;
    public Context context;

    /** The score source that this app is built for (meta-data score.type). */
    public final Config.ScoreType getScoreType() {
        return Config.getScoreType(this.context);
    }

    public final BWScoreReport getCachedScoreReport() {
        // preferences must be a MivarenPrefs; the string is deserialized again on every call.
        String serialized = (String) ((MivarenPrefs) this.preferences).getString("keyScoreReport_v4");
        return serialized == null ? null : BWScoreReport.deserialize(serialized);
    }

    public final void fetchScoreReport(final Context context, final ScoreReportCallback callback) {
        // Fetches when 300000 ms have passed since lastFetchTime or nothing is cached. Example:
        // with lastFetchTime 1000000 and now 1200000 the difference is 200000, so a cached report
        // is returned without a request.
        if (System.currentTimeMillis() - this.lastFetchTime >= 300000L || this.getCachedScoreReport() == null) {
    		switch (Config.getScoreType(context)) {
				case SCORE_LAFARGE:
					FleetManager.GetIvmsScoresPersonal(1, 50, new PersonalScoreHandler(this, callback));
					break;
				case SCORE_ACCUSCORE:
		            ScoreReportCallbackAdapter adapter3 = new ScoreReportCallbackAdapter(this, callback);
		            this.repository.apiClient.fetchScoreReport(adapter3);
					break;
				default:
					FleetManager.GetDriveScoreReports(new ScoreReportHandler(this, callback));
					break;
			}
        } else {
            callback.onSuccess(this.getCachedScoreReport());
        }

    }

    public final void clearScoreReport() {
        this.saveScoreReport((BWScoreReport)null);
        // With lastFetchTime at 0 the elapsed time is far above 300000, so the time check alone
        // triggers a fetch until lastFetchTime is set again.
        this.lastFetchTime = 0L;
    }

    public final void saveScoreReport(BWScoreReport scoreReport) {
        // A null report removes the stored key rather than storing an empty value.
        if (scoreReport != null) {
            ((MivarenPrefs)this.preferences).putString3("keyScoreReport_v4", scoreReport.serialize());
        } else {
            ((MivarenPrefs)this.preferences).remove3("keyScoreReport_v4");
        }

    }

    public interface ScoreReportCallback {
        void onSuccess(BWScoreReport scoreReport);

        void onError(String error);
    }
}
