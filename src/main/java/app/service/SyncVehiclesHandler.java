/*
 * Final step of the vehicle sync stage. When the progress counter reports done, it logs the count,
 * merges the outcome into the shared completion flag and starts schedule sync, which chains the
 * two stages.
 */
package app.service;

import com.mivaren.context.Diag;

public final class SyncVehiclesHandler extends SyncUpManager.SyncProgress {
   public final SyncUpManager syncService;
   public final SyncUpManager.SyncCompletion callback;

   public SyncVehiclesHandler(SyncUpManager service, int expected, SyncUpManager.SyncCompletion callback) {
      super(expected);
      this.syncService = service;
      this.callback = callback;
   }

   @Override
   public final void onDone() {
      Diag.i("SyncUpService",
            new StringBuilder("runSyncTTVehicles: ").append(succeeded).append(" vehicles synced").toString());

      SyncUpManager.SyncCompletion callback = this.callback;
      if(callback != null) {
         // The sync only counts as successful if every vehicle was synced
         callback.success &= succeeded == total;
      }

      // Schedule sync runs even when vehicles failed or the callback is null.
      syncService.runSyncSchedule(callback);
   }
}
