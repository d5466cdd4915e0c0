/*
 * Handles the reply to a drive score report query. On failure it logs the message and passes it to
 * the callback. On success it records the fetch time, stores the first report if there is one, and
 * hands the cache's current report to the callback.
 */
package app.service;

import app.ui.LogHelper;

import com.talvolia.datamodel.BWScoreReport;
import com.mivaren.context.Diag;
import com.mivaren.context.DrivingScoreReport;
import com.mivaren.context.QueryHandler;

import java.util.ArrayList;

public final class ScoreReportHandler implements QueryHandler {
   public final ScoreReportCache service;
   public final ScoreReportCache.ScoreReportCallback callback;

   public ScoreReportHandler(ScoreReportCache service, ScoreReportCache.ScoreReportCallback callback) {
      this.service = service;
      this.callback = callback;
   }

   @Override
   public final void OnFail(int code, String message) {
      LogHelper.log("GetDriveScoreReports KO:", message, "ScoreService");
      ScoreReportCache.ScoreReportCallback callback = this.callback;
      if(callback != null) {
         callback.onError(message);
      }

   }

   @Override
   public final void Result(Object result) {
      ArrayList reports = (ArrayList)result;
      Diag.i("ScoreService",
            new StringBuilder("GetDriveScoreReports OK: ").append(reports.size())
            .append(" drivingScoreReports").toString());

      // Stamped even for an empty list, so an empty reply still counts as a fetch.
      service.lastFetchTime = System.currentTimeMillis();
      if(reports.size() > 0) {
         // Only the first report is converted and saved; any further reports are ignored.
         BWScoreReport report = new BWScoreReport((DrivingScoreReport)reports.get(0));
         service.saveScoreReport(report);
      }

      ScoreReportCache.ScoreReportCallback callback = this.callback;
      if(callback != null) {
         // With an empty reply, this returns whatever report the cache already held.
         callback.onSuccess(service.getCachedScoreReport());
      }

   }
}
