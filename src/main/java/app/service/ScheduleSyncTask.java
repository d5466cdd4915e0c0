/*
 * Reconciles local schedules with the list fetched from the fleet service, then requests expected
 * schedules. First, local schedules whose organization has no fetched counterpart are deleted.
 * Next, the shared schedules list is rebuilt under its lock from fetched schedules whose
 * organization exists, each stored either directly or with a time-zone push. The list is then
 * sorted and broadcast. The GetExpectedSchedules call comes last, after the lock is released.
 */
package app.service;

import app.core.Executors;
import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWSchedule;
import com.mivaren.context.Diag;
import com.mivaren.context.FleetManager;
import com.mivaren.context.Schedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.TimeZone;

public final class ScheduleSyncTask implements Executors.Task {
    public final ScheduleQueryHandler handler;
    public final ArrayList fetchedSchedules;

    public ScheduleSyncTask(ScheduleQueryHandler handler, ArrayList fetchedSchedules) {
        this.handler = handler;
        this.fetchedSchedules = fetchedSchedules;
    }

    @Override
    public final void run() {
        // Only schedules from getSchedules(false) are checked for deletion.
        Iterator iterator = this.handler.queryHandler.organizationService.store.getSchedules(false).iterator();
        while (iterator.hasNext()) {
            BWSchedule localSchedule = (BWSchedule) iterator.next();
            boolean serverMatch = false;
            Iterator fetchedIterator = this.fetchedSchedules.iterator();
            while (fetchedIterator.hasNext()) {
                int orgId = ((Schedule) fetchedIterator.next()).OrgId();
                // A local schedule is kept only if a fetched schedule has the same org id and that
                // organization still exists in the store.
                if (orgId == localSchedule.getOrgId() && this.handler.queryHandler.organizationService.store.getOrganization(orgId) != null) {
                    serverMatch = true;
                    break;
                }
            }
            // Unmatched schedules are deleted through a write transaction, one per schedule.
            if (!serverMatch) {
                Diag.i("OrganizationService", "Delete Schedule for Org: " + localSchedule.getOrgId());
                this.handler.queryHandler.organizationService.store.writeTransaction(new DeleteScheduleTask(localSchedule));
            }
        }
        // Clearing and refilling happen inside one synchronized block, so code that locks the list
        // never sees it half-built.
        synchronized (this.handler.queryHandler.organizationService.schedules) {
            this.handler.queryHandler.organizationService.schedules.clear();
            long nowMilis = System.currentTimeMillis();
            // Both offsets are taken at the same instant, so daylight saving is compared as it
            // stands now.
            int localTzOffset = TimeZone.getDefault().getOffset(nowMilis);
            iterator = this.fetchedSchedules.iterator();
            while (iterator.hasNext()) {
                Schedule schedule = (Schedule) iterator.next();
                int orgId2 = schedule.OrgId();
                BWOrganization organization = this.handler.queryHandler.organizationService.store.getOrganization(orgId2);
                if (organization == null) {
                    Diag.i("OrganizationService", "Can't add Schedule for Org:" + orgId2 + " org not found");
                } else {
                    Diag.i("OrganizationService", "Add Schedule for Org: " + orgId2);
                    BWSchedule.ScheduleStateEnum scheduleState = BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_USE_WORK_HOURS;
                    // The stored state for the org is used when present; otherwise the schedule
                    // uses work hours.
                    String storedState = (String) this.handler.scheduleStates.get(orgId2);
                    if (storedState != null) {
                        scheduleState = BWSchedule.ScheduleStateEnum.FromString(storedState);
                    }
                    BWSchedule bwSchedule = new BWSchedule(schedule, false, scheduleState);
                    bwSchedule.setBwOrganisation(organization);
                    int scheduleTzOffset = schedule.TimeZone().getOffset(nowMilis);
                    // For example, a local offset of 3600000 ms against a schedule offset of 0
                    // takes the else branch.
                    if (scheduleTzOffset == localTzOffset) {
                        this.handler.queryHandler.organizationService.store.saveSchedule(bwSchedule);
                    } else {
                        // On a mismatch, the schedule is saved locally and also sent back with
                        // SetSchedule. The listener only logs the result.
                        this.handler.queryHandler.organizationService.store.writeTransaction(new ScheduleSaveTask(bwSchedule, 0));
                        FleetManager.SetSchedule(bwSchedule.schedule(), new ScheduleTimeZoneFixListener(bwSchedule));
                    }
                    this.handler.queryHandler.organizationService.schedules.add(bwSchedule);
                }
            }
            // Only organizations found in the store are in the list, so each broadcast entry has
            // its organization set.
            Collections.sort(this.handler.queryHandler.organizationService.schedules, BWSchedule.COMPARATOR_SCHEDULE_BY_ORG);
            OrganizationService.broadcastScheduleUpdate(this.handler.queryHandler.organizationService);
        }
        // Runs after the lock is released, passing the handler's original callback on.
        FleetManager.GetExpectedSchedules(new GetSchedulesListener(this.handler.queryHandler.organizationService, this.handler.queryHandler.callback));
    }
}
