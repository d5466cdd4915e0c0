/*
 * Keeps the driver's organizations and work schedules in memory, refreshes them from FleetManager,
 * and works out whether the driver is on duty now and when that will next change. Each refresh
 * chains asynchronous queries: organizations first, then groups or schedule overrides. A step
 * starts the next only on success, and any failure goes straight to the caller's callback. Time
 * stamps stop repeats within a set age. The schedules, staleSchedules and organizations lists are
 * each locked on themselves, and the getters return copies. A schedule override changes the list
 * at once, runs the server call through Executors, then rolls back on failure or saves and
 * broadcasts on success.
 */
package app.service;

import android.content.Intent;
import android.util.LongSparseArray;
import android.util.SparseArray;

import broadcast.BroadcastHelper;
import app.core.AccountManager;
import app.core.Executors;
import app.ui.LogHelper;
import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWPersonalInfo;
import com.talvolia.datamodel.BWPhone;
import com.talvolia.datamodel.BWSchedule;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;
import com.mivaren.context.FleetManager;
import com.mivaren.context.IdentityPersonal;
import com.mivaren.context.QueryHandler;
import com.mivaren.context.ScheduleOverride;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class OrganizationService implements JobStore {
    /**
     * Current schedules, guarded by synchronized(schedules). An empty list counts as on duty in
     * both isOnDutyDuring and updateOnDutyState.
     */
    public final ArrayList<BWSchedule> schedules = new ArrayList<>();
    public ScoreReportCache reportService;
    /**
     * Cleared by clearCaches under its own lock, separately from schedules.
     */
    public final ArrayList<BWSchedule> staleSchedules = new ArrayList<>();
    public final ArrayList<BWOrganization> organizations;
    /**
     * Result of the last updateOnDutyState; it stays false until that first runs.
     */
    public boolean onDuty = false;
    /**
     * Earliest upcoming duty switch found by updateOnDutyState, with 0 meaning none was found or
     * the driver is forced on duty.
     */
    public long nextDutySwitch;
    public DatabaseService store;
    public BroadcastHelper broadcaster;
    public AccountManager dataCache;
    /**
     * Time in milliseconds of the last fully successful refreshSchedules, and 0 until then or
     * after clearCaches, so the next call goes to the server.
     */
    public long lastPersonalSync = 0;
    /**
     * Time in milliseconds of the last fully successful refreshOrganizations. The other refresh
     * paths don't set it, even though they also query organizations.
     */
    public long lastOrgSync = 0;

    public OrganizationService() {
        this.organizations = new ArrayList<>();
        this.nextDutySwitch = 0;
    }

    /**
     * Recomputes the duty state and sends SCHEDULE_UPDATE only when onDuty or nextDutySwitch
     * changed, so calls that change nothing broadcast nothing.
     */
    public static void broadcastScheduleUpdate(OrganizationService service) {
        boolean changed = service.updateOnDutyState();
        if (changed) {
            Intent intent = new Intent("com.talvolia.broadcast.SCHEDULE_UPDATE");
            service.broadcaster.send(intent);
        }
    }

    /**
     * A null phone, or a null or empty number, means there is nothing to delete, so success is
     * reported without a server call. Otherwise CallbackAdapter passes on FleetManager's result
     * without its error code.
     */
    public void deleteIdentityPhone(BWPhone phone, ResultCallback callback) {
        if (phone == null) {
            callback.onSuccess();
        } else {
            String number = phone.getPhone();
            if (number != null && !number.isEmpty()) {
                FleetManager.DeleteMyIdentityPhone(number, new CallbackAdapter(callback));
            } else {
                callback.onSuccess();
            }
        }
    }

    /**
     * Copies under the lock so callers can iterate while a sync task rewrites the list.
     */
    public ArrayList<BWOrganization> getOrganizations() {
        synchronized (organizations) {
            return new ArrayList<>(organizations);
        }
    }

    public ArrayList<BWSchedule> getSchedules() {
        synchronized (schedules) {
            return new ArrayList<>(schedules);
        }
    }

    public boolean hasOrganizations() {
        boolean hasAny = false;
        synchronized (organizations) {
            if (!organizations.isEmpty()) {
                hasAny = true;
            }
        }
        return hasAny;
    }

    public boolean isOnDutyDuring(long startMs, long endMs) {
        boolean onDuty;
        synchronized (schedules) {
            // No schedules means no restriction, so any range counts as on duty.
            if (schedules.size() == 0) {
                onDuty = true;
            } else {
                onDuty = false;
                for (BWSchedule schedule : schedules) {
                    // One schedule covering the range is enough, so the loop stops at the first
                    // match.
                    if (!schedule.isOnDutyTrip(startMs, endMs)) continue;
                    onDuty = true;
                    break;
                }
            }
        }
        return onDuty;
    }

    /**
     * Wraps the single id into the request map. PersonalInfoHandler then answers with the first
     * returned entry, or with a failure if none come back.
     */
    public void fetchPersonalInfo(long identityId, List<String> fields, PersonalInfoCallback callback) {
        HashMap<Long, List<String>> requests = new HashMap<>();
        requests.put(identityId, fields);
        FleetManager.GetPersonalInfo(requests, new PersonalInfoHandler(callback));
    }

    public void refreshOrganizations(final ResultCallback callback) {
        long now = System.currentTimeMillis();
        // Throttles to once per 300000 ms (5 minutes). For example, if now - lastOrgSync is
        // 299999, success is reported at once without a query; at 300000 the chain runs.
        if (now - lastOrgSync < 300000L) {
            if (callback != null) {
                callback.onSuccess();
            }
        } else {
            queryOrgs(new ResultCallback() {
                @Override
                public void onFailure(String message) {
                    if (callback != null) {
                        callback.onFailure(message);
                    }

                }

                @Override
                public void onSuccess() {
                    queryGroups(new ResultCallback() {
                        @Override
                        public void onFailure(String message) {
                            if (callback != null) {
                                callback.onFailure(message);
                            }

                        }

                        @Override
                        public void onSuccess() {
                            // Stamped only after both organizations and groups succeed, so a
                            // failure at either step lets the next call retry at once.
                            lastOrgSync = System.currentTimeMillis();
                            if (callback != null) {
                                callback.onSuccess();
                            }

                        }
                    });
                }
            });
        }
    }

    /**
     * Organizations are always queried before the overrides, because the schedule step follows
     * them.
     */
    public void refreshSchedules(final ResultCallback callback, boolean relaxed) {
        long now = System.currentTimeMillis();
        long maxAge;
        if (relaxed) {
            // Relaxed callers accept data up to 86400000 ms (24 hours) old; others accept only
            // 300000 ms (5 minutes). With lastPersonalSync one hour old, relaxed returns success
            // at once, while the strict call queries.
            maxAge = 86400000L;
        } else {
            maxAge = 300000L;
        }

        if (now - lastPersonalSync < maxAge) {
            if (callback != null) {
                callback.onSuccess();
            }

        } else {
            queryOrgs(new ResultCallback() {
                @Override
                public void onFailure(String message) {
                    if (callback != null) {
                        callback.onFailure(message);
                    }

                }

                @Override
                public void onSuccess() {
                    queryOverrides(new ResultCallback() {
                        @Override
                        public void onFailure(String message) {
                            if (callback != null) {
                                callback.onFailure(message);
                            }

                        }

                        @Override
                        public void onSuccess() {
                            // Stamped only after the override and schedule step reports success,
                            // so failures leave the old stamp and allow an immediate retry.
                            lastPersonalSync = System.currentTimeMillis();
                            if (callback != null) {
                                callback.onSuccess();
                            }

                        }
                    });
                }
            });
        }
    }

    /**
     * Each list is cleared under its own lock, one after another, not as a single atomic step.
     * Zeroing both stamps makes the next refresh call hit the server whatever its age limit.
     */
    public void clearCaches() {
        synchronized (schedules) {
            schedules.clear();
        }

        synchronized (staleSchedules) {
            staleSchedules.clear();
        }

        synchronized (organizations) {
            organizations.clear();
        }

        lastPersonalSync = 0L;
        lastOrgSync = 0L;
    }

    /**
     * Does nothing for a null schedule, a suggested one, an unchanged state, or an organization
     * that store doesn't know. The state is applied locally before the server answers;
     * OverrideCallback undoes it on failure.
     */
    public void overrideSchedule(BWSchedule newSchedule, final BWSchedule.ScheduleStateEnum newState) {
        if (newSchedule != null && !newSchedule.getSuggested() && newState != newSchedule.getState()) {
            BWOrganization organization = store.getOrganization(newSchedule.getOrgId());
            if (organization == null) {
                return;
            }

            // Must be read before setState, or the rollback in OverrideCallback would restore the
            // new state.
            BWSchedule.ScheduleStateEnum previousState = newSchedule.getState();
            newSchedule.setState(newState);

            synchronized (schedules) {
                // Only the first entry with the same org id is replaced. If none matches, the list
                // keeps its old object, but the passed schedule's state has still changed.
                for (int i = 0; i < schedules.size(); i++) {
                    if (schedules.get(i).getOrgId() == newSchedule.getOrgId()) {
                        schedules.set(i, newSchedule);
                        break;
                    }
                }
            }

            Executors.execute(new OverrideTask(this, newSchedule, previousState, newState, organization));
        }

    }

    /**
     * Returns true when onDuty or nextDutySwitch changed. broadcastScheduleUpdate relies on this
     * to decide whether to broadcast.
     */
    public boolean updateOnDutyState() {
        boolean dutyChanged;
        synchronized (schedules) {
            // With no schedules the driver counts as on duty.
            boolean newDuty = schedules.isEmpty();
            dutyChanged = false;
            boolean forceOn = false;
            for (BWSchedule schedule : schedules) {
                if (schedule.isOnDutyNow()) {
                    // Reassigned for each schedule that is on duty now, so the last such schedule
                    // in list order decides forceOn.
                    forceOn = schedule.getState() == BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_FORCE_ON_DUTY;
                    newDuty = true;
                }
            }
            long localNext = 0L;
            // A forced on-duty override has no switch time to look for here, so localNext stays 0
            // and nextDutySwitch becomes 0.
            if (!forceOn) {
                // Looks for the next change away from the current state: switch to on duty when
                // off, and to off duty when on.
                boolean switchTo = !newDuty;
                for (BWSchedule schedule : schedules) {
                    long candidate = schedule.nextDutySwitchTo(switchTo);
                    if (candidate == 0L) continue;
                    // Keeps the smallest nonzero candidate. A candidate of 0 means that schedule
                    // has no upcoming switch, and localNext 0 means nothing has been chosen yet.
                    if (candidate >= localNext && localNext != 0L) continue;
                    if (!switchTo) {
                        // Skip switch times at which another schedule still keeps the driver on duty.
                        long check = 1L + candidate;
                        // isOnDutyDuring takes the schedules lock that is already held. Java
                        // monitors are reentrant, so this does not block.
                        if (isOnDutyDuring(check, check)) continue;
                    }
                    localNext = candidate;
                }
            }
            if (onDuty != newDuty) dutyChanged = true;
            if (nextDutySwitch != localNext) dutyChanged = true;
            onDuty = newDuty;
            nextDutySwitch = localNext;
        }
        return dutyChanged;
    }

    /**
     * Returns the cached value without recomputing; updateOnDutyState must run for it to reflect
     * the current time.
     */
    public boolean isOnDuty() {
        return onDuty;
    }

    /**
     * Results are keyed by BWPersonalInfo.getId, so a repeated id keeps the later entry.
     */
    public void fetchPersonalInfoMap(Map<Long, List<String>> requests, PersonalInfoMapCallback callback) {
        FleetManager.GetPersonalInfo(requests, new PersonalInfoMapHandler(callback));
    }

    /**
     * On failure the caller gets "11-" plus the code, for example "11-3". On success nothing is
     * reported here: GroupSyncTask receives this handler, not the service, and reaches owner and
     * callback through it.
     */
    public void queryGroups(final ResultCallback callback) {
        FleetManager.QueryGroups(new SyncContext(this, callback) {
            @Override
            public void OnFail(int code, String message) {
                LogHelper.log("getQueryGroup KO:", message, "OrganizationService");
                if (callback != null) {
                    callback.onFailure(11 + "-" + code);
                }
            }

            @Override
            public void Result(Object result) {
                ArrayList groups = (ArrayList) result;
                Diag.i("OrganizationService", "queryGroup OK: " + groups.size() + " groups");

                Executors.execute(new GroupSyncTask(this, groups));
            }
        });
    }

    /**
     * Failures read "10/" plus the code, for example "10/3", with a slash where the groups and
     * overrides steps use a hyphen. Success is reported only by OrganizationSyncListener, which
     * gets this handler and so its service and callback.
     */
    public void queryOrgs(final ResultCallback callback) {
        FleetManager.QueryOrgs(new OrganizationsHandler(this, callback) {
            @Override
            public void OnFail(int code, String message) {
                LogHelper.log("QueryOrgs KO:", message, "OrganizationService");
                if (callback != null) {
                    callback.onFailure(10 + "/" + code);
                }
            }

            @Override
            public void Result(Object result) {
                ArrayList orgs = (ArrayList) result;
                Diag.i("OrganizationService", "QueryOrgs OK: " + orgs.size() + " organizations");
                Executors.execute(new OrganizationSyncListener(this, orgs));
            }
        });
    }

    /**
     * Runs organizations, groups and overrides in order with no age check. It sets neither
     * lastOrgSync nor lastPersonalSync. Failures go to OnFail with code 0 and the step's prefixed
     * message.
     */
    public void syncAll(final CompletionListener callback) {
        queryOrgs(new ResultCallback() {
            @Override
            public void onFailure(String message) {
                if (callback != null) {
                    callback.OnFail(0, message);
                }
            }

            @Override
            public void onSuccess() {
                queryGroups(new ResultCallback() {
                    @Override
                    public void onFailure(String message) {
                        if (callback != null) {
                            callback.OnFail(0, message);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        queryOverrides(new ResultCallback() {
                            @Override
                            public void onFailure(String message) {
                                if (callback != null) {
                                    callback.OnFail(0, message);
                                }

                            }

                            @Override
                            public void onSuccess() {
                                if (callback != null) {
                                    callback.OnSuccess();
                                }

                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Failures read "12-" plus the code. The callback is not called here on success; it travels
     * inside this request to ScheduleQueryHandler.
     */
    public void queryOverrides(final ResultCallback callback) {
        FleetManager.GetScheduleOverrides(new SchedulesRequest(this, callback) {
            @Override
            public void OnFail(int code, String message) {
                LogHelper.log("GetScheduleOverrides KO:", message, "OrganizationService");
                if (callback != null) {
                    callback.onFailure(12 + "-" + code);
                }
            }

            @Override
            public void Result(Object result) {
                ArrayList overrides = (ArrayList) result;
                SparseArray<String> overrideTypes = new SparseArray<>();

                // Maps org id to override type and skips null or empty types. If one org has
                // several overrides, the last one in the list wins.
                for (ScheduleOverride override : (ArrayList<ScheduleOverride>) overrides) {
                    int orgId = override.OrgId();
                    String type = override.Type();
                    if (type != null && !type.isEmpty()) {
                        overrideTypes.put(orgId, type);
                    }
                }

                // The override map goes along with this request, so the schedule step sees the
                // overrides fetched just before it.
                FleetManager.GetSchedules(new ScheduleQueryHandler(this, overrideTypes));
            }
        });
    }

    /**
     * Adapts FleetManager's CompletionListener to ResultCallback. It drops the error code and
     * ignores a null callback.
     */
    public static final class CallbackAdapter implements CompletionListener {
        public final ResultCallback callback;

        public CallbackAdapter(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void OnFail(int code, String message) {
            if (callback != null) callback.onFailure(message);
        }

        @Override
        public void OnSuccess() {
            if (callback != null) callback.onSuccess();
        }
    }

    /**
     * Reports the outcome of an OverrideTask. On failure it restores the state captured before the
     * change and puts the object back in the list, with no broadcast and no save. On success it
     * rebroadcasts if duty changed, then persists the schedule.
     */
    public static final class OverrideCallback implements CompletionListener {
        public final OverrideTask task;

        public OverrideCallback(OverrideTask task) {
            this.task = task;
        }

        @Override
        public void OnFail(int code, String message) {
            // The same schedule object was already changed by overrideSchedule, so its state is
            // set back first, then the object is put back into the first matching slot.
            task.schedule.setState(task.previousState);
            synchronized (task.service.schedules) {
                for (int i = 0; i < task.service.schedules.size(); i++) {
                    if (task.service.schedules.get(i).getOrgId() == task.schedule.getOrgId()) {
                        task.service.schedules.set(i, task.schedule);
                        break;
                    }
                }
            }
            Diag.d("OrganizationService", "Override KO");
        }

        @Override
        public void OnSuccess() {
            Diag.d("OrganizationService", "Override OK");
            // Broadcast comes before saveSchedule, so listeners may be told before the store holds
            // the new state.
            broadcastScheduleUpdate(task.service);
            task.service.store.saveSchedule(task.schedule);
        }
    }

    /**
     * Carries everything the server call and its rollback need, since overrideSchedule has already
     * returned by the time this runs.
     */
    public static final class OverrideTask implements Executors.Task {
        public final OrganizationService service;
        public final BWSchedule schedule;
        public final BWSchedule.ScheduleStateEnum previousState;
        public final BWSchedule.ScheduleStateEnum newState;
        public final BWOrganization organization;

        public OverrideTask(OrganizationService service, BWSchedule schedule,
                           BWSchedule.ScheduleStateEnum previousState,
                           BWSchedule.ScheduleStateEnum newState,
                           BWOrganization organization) {
            this.service = service;
            this.schedule = schedule;
            this.previousState = previousState;
            this.newState = newState;
            this.organization = organization;
        }

        @Override
        public void run() {
            OverrideCallback callback = new OverrideCallback(this);
            // This state is sent as a clear of the organization's override, not as an override
            // value.
            if (newState == BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_USE_WORK_HOURS) {
                Diag.d("OrganizationService", "ClearScheduleOverride: " + organization.getName() + " / " + organization.getId());
                FleetManager.ClearScheduleOverride(organization.organization(), callback);
                return;
            }
            // The enum's toString() text is the state name sent to the server.
            String stateStr = newState.toString();
            Diag.d("OrganizationService", "OverrideSchedule: " + organization.getName() + " / " + organization.getId() + " -> " + stateStr);
            FleetManager.OverrideSchedule(organization.organization(), stateStr, callback);
        }
    }

    public interface QueryListener {
    }

    /**
     * The groups query of queryGroups: GroupSyncTask stores the groups through owner and then
     * tells callback.
     */
    public abstract static class SyncContext implements QueryHandler {
        public final OrganizationService owner;
        public final ResultCallback callback;

        public SyncContext(OrganizationService owner, ResultCallback callback) {
            this.owner = owner;
            this.callback = callback;
        }
    }

    /**
     * The organizations query of queryOrgs: OrganizationSyncListener rebuilds service's list and
     * then tells callback.
     */
    public abstract static class OrganizationsHandler implements QueryHandler {
        public final OrganizationService service;
        public final ResultCallback callback;

        public OrganizationsHandler(OrganizationService service, ResultCallback callback) {
            this.service = service;
            this.callback = callback;
        }
    }

    /**
     * The overrides query of queryOverrides, which then asks for the schedules:
     * ScheduleQueryHandler and ScheduleSyncTask reach the service and the caller's callback
     * through it.
     */
    public abstract static class SchedulesRequest implements QueryHandler {
        public final OrganizationService organizationService;
        public final ResultCallback callback;

        public SchedulesRequest(OrganizationService organizationService, ResultCallback callback) {
            this.organizationService = organizationService;
            this.callback = callback;
        }
    }

    /**
     * Converts every returned identity. An empty list gives an empty map through onResult, not
     * onFailure. The error code and message are dropped on failure.
     */
    public static final class PersonalInfoMapHandler implements QueryHandler {
        public final PersonalInfoMapCallback callback;

        public PersonalInfoMapHandler(PersonalInfoMapCallback callback) {
            this.callback = callback;
        }

        @Override
        public void OnFail(int code, String message) {
            if (callback != null) callback.onFailure();
        }

        @Override
        public void Result(Object result) {
            ArrayList<IdentityPersonal> list = (ArrayList<IdentityPersonal>) result;
            LongSparseArray<BWPersonalInfo> map = new LongSparseArray<>();
            for (IdentityPersonal identity : list) {
                BWPersonalInfo info = new BWPersonalInfo(identity);
                map.put(info.getId(), info);
            }
            if (callback != null) callback.onResult(map);
        }
    }

    /**
     * A null or empty result is reported as onFailure. When several identities come back, only the
     * first is used.
     */
    public static final class PersonalInfoHandler implements QueryHandler {
        public final PersonalInfoCallback callback;

        public PersonalInfoHandler(PersonalInfoCallback callback) {
            this.callback = callback;
        }

        @Override
        public void OnFail(int code, String message) {
            if (callback != null) callback.onFailure();
        }

        @Override
        public void Result(Object result) {
            ArrayList<IdentityPersonal> list = (ArrayList<IdentityPersonal>) result;
            if (callback != null) {
                if (list != null && list.size() > 0) {
                    IdentityPersonal info = list.get(0);
                    callback.onResult(new BWPersonalInfo(info));
                } else {
                    callback.onFailure();
                }
            }
        }
    }

    /**
     * The refresh chains pass failure messages prefixed by step, such as "10/3" or "12-5".
     */
    public interface ResultCallback {
        void onFailure(String message);

        void onSuccess();
    }

    public interface PersonalInfoCallback {
        void onResult(BWPersonalInfo info);

        void onFailure();
    }

    public interface PersonalInfoMapCallback {
        void onResult(LongSparseArray<BWPersonalInfo> result);

        void onFailure();
    }

    public interface SyncListener {
    }
}
