/*
 * Saves a schedule in three steps. Unless the schedule is only suggested, it replaces the
 * organization's entry in the shared schedule list and broadcasts the change. It then writes the
 * schedule to the local store. Finally it sends it to FleetManager.SetSchedule and saves it in the
 * store again once the server accepts it.
 */
package app.service;

import com.talvolia.datamodel.BWSchedule;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;
import com.mivaren.context.FleetManager;

import app.core.Executors;

public final class ScheduleSaveTask2 implements Executors.Task {
    public final BWSchedule schedule;
    public final OrganizationService scheduleService;


    public ScheduleSaveTask2(OrganizationService scheduleService, BWSchedule schedule) {
        this.scheduleService = scheduleService;
        this.schedule = schedule;
    }

    @Override
    public void run2() {
        if (!schedule.getSuggested()) {
            synchronized (scheduleService.schedules) {
                // Only the first entry with the same organization id is replaced; with no match
                // the list stays as it is, yet the broadcast below is still sent.
                for (int startIndex = 0; startIndex < scheduleService.schedules.size(); startIndex++) {
                    if (scheduleService.schedules.get(startIndex).getOrgId() == schedule.getOrgId()) {
                        scheduleService.schedules.set(startIndex, schedule);
                        break;
                    }
                }
            }
            OrganizationService.broadcastScheduleUpdate(scheduleService);
        }

        // This write happens for suggested and non-suggested schedules alike, before the server
        // call.
        scheduleService.store.writeTransaction(new ScheduleSaveTask(schedule, 0));

        Diag.d("OrganizationService", "SetSchedule...");

        FleetManager.SetSchedule(schedule.schedule(), new CompletionListener() {
                    @Override
                    public void OnFail(int i, String str) {
                        // A failed server call is only logged, and the earlier local write is
                        // kept.
                        Diag.d("OrganizationService", "SetSchedule KO");
                    }

                    @Override
                    public void OnSuccess() {
                        Diag.d("OrganizationService", "SetSchedule OK");
                        scheduleService.store.saveSchedule(schedule);
                    }
                });
    }
}
