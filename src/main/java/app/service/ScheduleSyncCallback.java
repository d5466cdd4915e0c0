/*
 * Background task that reconciles stored schedules with a freshly received list. It first deletes
 * each stored schedule whose organization has no received schedule with a known organization, then
 * rebuilds the service's shared staleSchedules list from the received schedules, saving each one
 * whose organization is found. The list is cleared, refilled and sorted by organization while
 * holding its monitor, and the result callback is called last.
 */
package app.service;

import app.core.Executors;
import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWSchedule;
import com.mivaren.context.Diag;
import com.mivaren.context.Schedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class ScheduleSyncCallback implements Executors.Task {
    public final GetSchedulesListener listener;
    public final ArrayList val$list;

    @Override
    public final void run() {
        boolean z;
        List<BWSchedule> allSchedules = this.listener.service.store.getSchedules(true);
        for (BWSchedule bWSchedule : allSchedules) {
            // Keep the schedule only if the first received schedule of its organization has a known organization
            Iterator it = this.val$list.iterator();
            while (true) {
                // Running out of received schedules without a match means the organization is gone
                // from the received list, so z is false and the stored schedule is deleted.
                if (!it.hasNext()) {
                    z = false;
                    break;
                }
                int OrgId = ((Schedule) it.next()).OrgId();
                if (OrgId == bWSchedule.getOrgId()) {
                    z = this.listener.service.store.getOrganization(OrgId) != null;
                    break;
                }
            }
            if (!z) {
                Diag.i("OrganizationService",
                        new StringBuilder("Delete Suggested Schedule for Org: ")
                        .append(bWSchedule.getOrgId()).toString());
                this.listener.service.store.writeTransaction(new DeleteScheduleTask(bWSchedule));
            }
        }
        // Clearing, refilling and sorting happen in one block, so readers that lock staleSchedules
        // never see it half rebuilt.
        synchronized (this.listener.service.staleSchedules) {
            this.listener.service.staleSchedules.clear();
            Iterator it2 = this.val$list.iterator();
            while (it2.hasNext()) {
                Schedule schedule = (Schedule) it2.next();
                int OrgId2 = schedule.OrgId();
                BWOrganization organization = this.listener.service.store.getOrganization(OrgId2);
                // A schedule whose organization is not stored locally is only logged; it is
                // neither saved nor listed.
                if (organization == null) {
                    Diag.i("OrganizationService", "Can't add Suggested Schedule for Org:" + OrgId2 + " org not found");
                } else {
                    Diag.i("OrganizationService", "Add Suggested Schedule for Org: " + OrgId2);
                    // Each saved schedule is built with true and the work-hours state, and is
                    // linked to its organization object before it is saved.
                    BWSchedule bWSchedule2 = new BWSchedule(schedule, true,
                            BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_USE_WORK_HOURS);
                    bWSchedule2.setBwOrganisation(organization);
                    this.listener.service.store.saveSchedule(bWSchedule2);
                    this.listener.service.staleSchedules.add(bWSchedule2);
                }
            }
            Collections.sort(this.listener.service.staleSchedules, BWSchedule.COMPARATOR_SCHEDULE_BY_ORG);
        }
        OrganizationService.ResultCallback callback = this.listener.callback;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public ScheduleSyncCallback(GetSchedulesListener getSchedulesListener, ArrayList arrayList) {
        this.listener = getSchedulesListener;
        this.val$list = arrayList;
    }
}
