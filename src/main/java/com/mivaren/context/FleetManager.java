package com.mivaren.context;

import androidx.core.util.Pair;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fleet API: jobs with their tasks, times, links and attachments, the user's identity (phones,
 * addresses, organization profiles and fields), organizations and groups, schedules and
 * overrides, vehicles, geofences, directions, alerts and scores.
 *
 * Every call reaches the engine as Engine and ActivityManager do, through EngineManager, so a
 * call made while no engine runs fails with code 4. Requests go to the engine as JSON text, and
 * the engine answers lists as JSON array text, which is parsed here into the model classes the
 * handlers take. An answer that cannot be parsed fails with ERR_ANSWER.
 */
public class FleetManager {
    private static final String TAG = "FleetManager";

    /** Code of the failure given when the engine's answer cannot be read. */
    public static final int ERR_ANSWER = 500;

    //region Identity

    /** The user's own identity, as a list of one. */
    public static void GetMyIdentity(final QueryHandler<ArrayList<IdentityHuman>> h) {
        EngineManager.CkQry(h, e -> e.GetMyIdentity(List(h, Of(IdentityHuman.class))));
    }

    /**
     * The personal info of each requested identity id that one of its listed private keys opens;
     * identities that none opens are left out.
     */
    public static void GetPersonalInfo(final Map<Long, List<String>> requests,
                                       final QueryHandler<ArrayList<IdentityPersonal>> h) {
        final JSONObject req = new JSONObject();
        try {
            for (Map.Entry<Long, List<String>> entry : requests.entrySet()) {
                req.put(String.valueOf(entry.getKey()), new JSONArray(entry.getValue()));
            }
        } catch (JSONException ex) {
            Diag.w(TAG, "Bad personal info request", ex);
        }
        EngineManager.CkQry(h, e -> e.GetPersonalInfo(req.toString(), List(h, Of(IdentityPersonal.class))));
    }

    /** Changes the non-null fields of the user's personal info. */
    public static void UpdateMyIdentity(String firstName, String lastName, String middleName, String title,
                                        String email, String username, final CompletionListener l) {
        final JSONObject info = Json("firstName", firstName, "lastName", lastName, "middleName", middleName,
                "title", title, "email", email, "username", username);
        EngineManager.CkDispatch(l, e -> e.UpdateMyIdentity(info.toString(), l));
    }

    /** Adds a phone, or changes the one with the same number. A primary phone makes the others not. */
    public static void SetMyIdentityPhone(String phone, Phone.PhoneType type, String label, boolean primary,
                                          final CompletionListener l) {
        final JSONObject json = Json("phone", phone, "identityPhoneType", Phone.PhoneTypeId(type), "label", label,
                "isPrimary", primary);
        EngineManager.CkDispatch(l, e -> e.SetMyIdentityPhone(json.toString(), l));
    }

    public static void DeleteMyIdentityPhone(final String number, final CompletionListener l) {
        EngineManager.CkDispatch(l, e -> e.DeleteMyIdentityPhone(number, l));
    }

    /** Adds an address of the organization `orgId`; the handler gets its id. */
    public static void CreateMyIdentityAddress(int orgId, Address.AddressType type, String country, String state,
                                               String city, String line1, String line2, String postCode,
                                               String label, final QueryHandler<Integer> h) {
        final JSONObject json = AddressJson(type, country, state, city, line1, line2, postCode, label);
        try {
            json.put("org", new JSONObject().put("id", orgId));
        } catch (JSONException ex) {
            Diag.w(TAG, "Bad address", ex);
        }
        EngineManager.CkQry(h, e -> e.CreateMyIdentityAddress(json.toString(), h));
    }

    /** Replaces the fields of an address; it stays with its organization. */
    public static void UpdateMyIdentityAddress(final int addressId, Address.AddressType type, String country,
                                               String state, String city, String line1, String line2,
                                               String postCode, String label, final CompletionListener l) {
        final JSONObject json = AddressJson(type, country, state, city, line1, line2, postCode, label);
        EngineManager.CkDispatch(l, e -> e.UpdateMyIdentityAddress(addressId, json.toString(), l));
    }

    public static void DeleteMyIdentityAddress(final int addressId, final CompletionListener l) {
        EngineManager.CkDispatch(l, e -> e.DeleteMyIdentityAddress(addressId, l));
    }

    /** The user's job title in one of the user's organizations. */
    public static void PutMyJobTitle(final int orgId, final String title, final CompletionListener l) {
        EngineManager.CkDispatch(l, e -> e.PutMyJobTitle(orgId, title, l));
    }

    // The value of one of the custom fields of the user's organizations, by the field's id.

    public static void SetMyIdentityOrgFieldBool(final int fieldId, final boolean value, final CompletionListener l) {
        EngineManager.CkDispatch(l, e -> e.SetMyIdentityOrgField(fieldId, value, l));
    }

    /** The date as epoch milliseconds. */
    public static void SetMyIdentityOrgFieldDate(final int fieldId, final long value, final CompletionListener l) {
        EngineManager.CkDispatch(l, e -> e.SetMyIdentityOrgField(fieldId, value, l));
    }

    public static void SetMyIdentityOrgFieldNumber(final int fieldId, final Double value, final CompletionListener l) {
        EngineManager.CkDispatch(l, e -> e.SetMyIdentityOrgField(fieldId, value, l));
    }

    public static void SetMyIdentityOrgFieldText(final int fieldId, final String value, final CompletionListener l) {
        EngineManager.CkDispatch(l, e -> e.SetMyIdentityOrgField(fieldId, value, l));
    }

    /** Attaches a local file to the user's identity; the handler gets the new attachment. */
    public static void SetAttachmentIdentity(final String path, final String contentType, final String title,
                                             final int identityId, final QueryHandler<ArrayList<Attachment>> h) {
        EngineManager.CkQry(h, e -> e.SetAttachment(false, path, contentType, title, identityId,
                List(h, Of(Attachment.class))));
    }

    public static void DeleteAttachmentIdentity(final int attachmentId, final int identityId,
                                                final CompletionListener l) {
        EngineManager.CkDispatch(l, e -> e.DeleteAttachment(false, attachmentId, identityId, l));
    }

    /** The comments on an identity (a person or a vehicle) in the organization `orgId`, newest first. */
    public static void GetIdentityComments(final int identityId, final int orgId, final int page, final int pageSize,
                                           final PaginatedQueryHandler<ArrayList<Comment>> h) {
        EngineManager.CkQry(h, e -> e.GetComments(false, identityId, orgId, page, pageSize, Page(h, Of(Comment.class))));
    }

    /** Posts a comment by the user on an identity, seen by the organization `orgId`. */
    public static void AddIdentityComment(final int identityId, final int orgId, final String text,
                                          final CompletionListener l) {
        EngineManager.CkDispatch(l, e -> e.AddComment(false, identityId, orgId, text, l));
    }

    //endregion

    //region Organizations and groups

    /** The organizations the user is a member of. */
    public static void QueryOrgs(final QueryHandler<ArrayList<Organization>> h) {
        EngineManager.CkQry(h, e -> e.QueryOrgs(List(h, Of(Organization.class))));
    }

    /** The groups the user is a member of. */
    public static void QueryGroups(final QueryHandler<ArrayList<Group>> h) {
        EngineManager.CkQry(h, e -> e.QueryGroups(List(h, Of(Group.class))));
    }

    /** Joins the group with this join code, and with it its organization. */
    public static void JoinGroup(final String groupCode, final CompletionListener l) {
        EngineManager.CkDispatch(l, e -> e.JoinGroup(groupCode, l));
    }

    /** Leaves the organization and all of its groups. */
    public static void LeaveOrg(final Organization org, final CompletionListener l) {
        EngineManager.CkDispatch(l, e -> e.LeaveOrg(org.Id(), l));
    }

    //endregion

    //region Schedules

    /** The user's work schedules, one per organization. */
    public static void GetSchedules(final QueryHandler<ArrayList<Schedule>> h) {
        EngineManager.CkQry(h, e -> e.GetSchedules(List(h, Of(Schedule.class))));
    }

    /** The schedules the user's organizations suggest. */
    public static void GetExpectedSchedules(final QueryHandler<ArrayList<Schedule>> h) {
        EngineManager.CkQry(h, e -> e.GetExpectedSchedules(List(h, Of(Schedule.class))));
    }

    /** Stores the user's schedule for its organization, replacing the one before. */
    public static void SetSchedule(final Schedule schedule, final CompletionListener l) {
        EngineManager.CkDispatch(l, e -> e.SetSchedule(schedule.ToJsonStr(), l));
    }

    public static void GetScheduleOverrides(final QueryHandler<ArrayList<ScheduleOverride>> h) {
        EngineManager.CkQry(h, e -> e.GetScheduleOverrides(List(h, Of(ScheduleOverride.class))));
    }

    /** Overrides the schedule of the organization with a duty state, e.g. "SCHEDULE_STATE_ON_DUTY". */
    public static void OverrideSchedule(final Organization org, final String state, final CompletionListener l) {
        EngineManager.CkDispatch(l, e -> e.OverrideSchedule(org.Id(), state, l));
    }

    /** Goes back to the organization's schedule. */
    public static void ClearScheduleOverride(final Organization org, final CompletionListener l) {
        EngineManager.CkDispatch(l, e -> e.ClearScheduleOverride(org.Id(), l));
    }

    //endregion

    //region Vehicles

    public static void GetRegions(final QueryHandler<ArrayList<Region>> h) {
        EngineManager.CkQry(h, e -> e.GetRegions(List(h, Of(Region.class))));
    }

    /** The vehicle makes, named in `language` where the engine has it. */
    public static void GetVehicleMakes(final String language, final QueryHandler<ArrayList<VehicleMake>> h) {
        EngineManager.CkQry(h, e -> e.GetVehicleMakes(language, List(h, Of(VehicleMake.class))));
    }

    public static void QueryVehicleClasses(final QueryHandler<ArrayList<VehicleClass>> h) {
        EngineManager.CkQry(h, e -> e.QueryVehicleClasses(List(h, Of(VehicleClass.class))));
    }

    /** The user's own vehicles. */
    public static void QueryVehicles(final QueryHandler<ArrayList<Vehicle>> h) {
        EngineManager.CkQry(h, e -> e.QueryVehicles(List(h, Of(Vehicle.class))));
    }

    /** Adds a vehicle of the user, or changes the one with the same id. */
    public static void AddVehicle(final Vehicle vehicle, final CompletionListener l) {
        EngineManager.CkDispatch(l, e -> e.AddVehicle(vehicle.ToJsonStr(), l));
    }

    /** Makes the vehicle the one the user drives now; trips record it. */
    public static void SetCurrVehicle(final Vehicle vehicle, final CompletionListener l) {
        EngineManager.CkDispatch(l, e -> e.SetCurrVehicle(vehicle.ToJsonStr(), l));
    }

    public static void PostVehicleType(final VehicleType type, final CompletionListener l) {
        EngineManager.CkDispatch(l, e -> e.PostVehicleType(type.ToJsonStr(), l));
    }

    /**
     * Registers a vehicle of the organization by its VIN (once), with a label and the fleet's own
     * id for it; the handler gets its identity.
     */
    public static void RegisterVehicleIdentity(final String vin, final int orgId, final String label,
                                               final String externalId,
                                               final QueryHandler<ArrayList<IdentityVehicle>> h) {
        EngineManager.CkQry(h, e -> e.RegisterVehicleIdentity(vin, orgId, label, externalId,
                List(h, Of(IdentityVehicle.class))));
    }

    /** The vehicles of the organizations whose VIN contains `vin`. */
    public static void SearchVehicleIdentity(final String vin, final ArrayList<Integer> orgIds, final int page,
                                             final int pageSize,
                                             final PaginatedQueryHandler<ArrayList<IdentityVehicle>> h) {
        EngineManager.CkQry(h, e -> e.SearchVehicleIdentity(vin, new JSONArray(orgIds).toString(), page, pageSize,
                Page(h, Of(IdentityVehicle.class))));
    }

    //endregion

    //region Jobs

    /** Creates a job for `identityId` from a template, due at `dueMs` (0: none); the handler gets its id. */
    public static void CreateJob(final int identityId, final int templateId, final long dueMs,
                                 final QueryHandler<Integer> h) {
        EngineManager.CkQry(h, e -> e.CreateJob(identityId, templateId, dueMs, h));
    }

    /** The jobs with these ids. */
    public static void GetJobs(ArrayList<Long> jobIds, final int page, final int pageSize,
                               final PaginatedQueryHandler<ArrayList<Job>> h) {
        final JSONObject filter = Json("ids", new JSONArray(jobIds));
        EngineManager.CkQry(h, e -> e.GetJobs(filter.toString(), page, pageSize, Page(h, Of(Job.class))));
    }

    /**
     * The user's jobs, newest first, that match the filter: `query` in the title or description,
     * sub jobs or not, parent jobs or not, updated by the system or not (each null for either),
     * and the template, progress and priority lists (each empty for any).
     */
    public static void GetJobs(String query, Boolean isSub, Boolean isParent, Boolean autoUpdate,
                               List<Long> templateIds, List<Job.Progress> progresses, List<Job.Priority> priorities,
                               final int page, final int pageSize, final PaginatedQueryHandler<ArrayList<Job>> h) {
        JSONArray progressIds = new JSONArray();
        for (Job.Progress p : progresses) {
            progressIds.put(Job.ProgressId(p));
        }
        JSONArray priorityIds = new JSONArray();
        for (Job.Priority p : priorities) {
            priorityIds.put(Job.PriorityId(p));
        }
        final JSONObject filter = Json("query", query, "isSub", isSub, "isParent", isParent,
                "isSystemAutoUpdate", autoUpdate, "jobTemplateIds", new JSONArray(templateIds),
                "jobProgressIds", progressIds, "jobPriorityIds", priorityIds);
        EngineManager.CkQry(h, e -> e.GetJobs(filter.toString(), page, pageSize, Page(h, Of(Job.class))));
    }

    /** The number of the user's jobs that are not done. */
    public static void GetJobsUndoneCount(final QueryHandlerCount h) {
        EngineManager.CkQry(h, e -> e.GetJobsUndoneCount(h));
    }

    /** The job templates of the organizations. */
    public static void GetJobTemplates(final ArrayList<Integer> orgIds, final int page, final int pageSize,
                                       final PaginatedQueryHandler<ArrayList<JobTemplate>> h) {
        EngineManager.CkQry(h, e -> e.GetJobTemplates(new JSONArray(orgIds).toString(), page, pageSize,
                Page(h, Of(JobTemplate.class))));
    }

    /**
     * The history of the jobs of the organizations, newest first, each log as the subclass of its
     * type (JobLog.newInstance). An empty job id list means every job.
     */
    public static void GetJobLogs(final ArrayList<Integer> orgIds, final ArrayList<Integer> jobIds, final int page,
                                  final int pageSize, final PaginatedQueryHandler<ArrayList<JobLog>> h) {
        EngineManager.CkQry(h, e -> e.GetJobLogs(new JSONArray(orgIds).toString(), new JSONArray(jobIds).toString(),
                page, pageSize, Page(h, o -> JobLog.newInstance(new JobLog(o)))));
    }

    public static void DeleteJob(final int jobId, final CompletionListener l) {
        EngineManager.CkDispatch(l, e -> e.DeleteJob(jobId, l));
    }

    /**
     * Links two jobs: the subject job stands in `linkTypeId` (JobLink.LinkTypeId) to the object
     * job, e.g. a parent "ParentOf" its sub job.
     */
    public static void SetJobLink(final int objectJobId, final int subjectJobId, final String linkTypeId,
                                  final double order, final CompletionListener l) {
        EngineManager.CkDispatch(l, e -> e.SetJobLink(objectJobId, subjectJobId, linkTypeId, order, l));
    }

    public static void UpdateJobProgress(final int jobId, final Job.Progress progress, final CompletionListener l) {
        EngineManager.CkDispatch(l, e -> e.UpdateJobProgress(jobId, Job.ProgressId(progress), l));
    }

    /** How the job ended: successful, failed, rejected or cancelled. */
    public static void UpdateJobState(final int jobId, final Job.State state, final CompletionListener l) {
        EngineManager.CkDispatch(l, e -> e.UpdateJobState(jobId, Job.StateId(state), l));
    }

    /** Marks the job as seen by the user. */
    public static void UpdateJobIsView(final int jobId, final boolean viewed, final CompletionListener l) {
        EngineManager.CkDispatch(l, e -> e.UpdateJobIsView(jobId, viewed, l));
    }

    // The job's times, as epoch milliseconds.

    public static void UpdateJobDueDate(int jobId, long ms, CompletionListener l) {
        UpdateJobTime(jobId, "dueDate", ms, l);
    }

    public static void UpdateJobStartTime(int jobId, long ms, CompletionListener l) {
        UpdateJobTime(jobId, "startTime", ms, l);
    }

    public static void UpdateJobStartTimeEstimate(int jobId, long ms, CompletionListener l) {
        UpdateJobTime(jobId, "startTimeEstimate", ms, l);
    }

    public static void UpdateJobEndTime(int jobId, long ms, CompletionListener l) {
        UpdateJobTime(jobId, "endTime", ms, l);
    }

    public static void UpdateJobEndTimeEstimate(int jobId, long ms, CompletionListener l) {
        UpdateJobTime(jobId, "endTimeEstimate", ms, l);
    }

    private static void UpdateJobTime(final int jobId, final String key, final long ms, final CompletionListener l) {
        EngineManager.CkDispatch(l, e -> e.UpdateJobTime(jobId, key, ms, l));
    }

    // The value of a task of a job, found by its template task id (else by its title).

    public static void UpdateJobTaskBool(int jobId, int templateTaskId, String title, boolean value,
                                         CompletionListener l) {
        UpdateJobTask(jobId, templateTaskId, title, value, l);
    }

    /** The date as epoch milliseconds. */
    public static void UpdateJobTaskDate(int jobId, int templateTaskId, String title, long value,
                                         CompletionListener l) {
        UpdateJobTask(jobId, templateTaskId, title, value, l);
    }

    public static void UpdateJobTaskNumber(int jobId, int templateTaskId, String title, Double value,
                                           CompletionListener l) {
        UpdateJobTask(jobId, templateTaskId, title, value, l);
    }

    public static void UpdateJobTaskText(int jobId, int templateTaskId, String title, String value,
                                         CompletionListener l) {
        UpdateJobTask(jobId, templateTaskId, title, value, l);
    }

    private static void UpdateJobTask(final int jobId, final int templateTaskId, final String title,
                                      final Object value, final CompletionListener l) {
        EngineManager.CkDispatch(l, e -> e.UpdateJobTask(jobId, templateTaskId, title, value, l));
    }

    /** The vehicle (a vehicle identity) the job is done with. */
    public static void UpdateJobVehicle(final int jobId, final int vehicleId, final CompletionListener l) {
        EngineManager.CkDispatch(l, e -> e.UpdateJobVehicle(jobId, vehicleId, l));
    }

    /** Attaches a local file to a job; the handler gets the new attachment. */
    public static void SetAttachmentJob(final String path, final String contentType, final String title,
                                        final int jobId, final QueryHandler<ArrayList<Attachment>> h) {
        EngineManager.CkQry(h, e -> e.SetAttachment(true, path, contentType, title, jobId,
                List(h, Of(Attachment.class))));
    }

    public static void DeleteAttachmentJob(final int attachmentId, final int jobId, final CompletionListener l) {
        EngineManager.CkDispatch(l, e -> e.DeleteAttachment(true, attachmentId, jobId, l));
    }

    /** The comments on a job, newest first. */
    public static void GetJobComments(final int jobId, final int page, final int pageSize,
                                      final PaginatedQueryHandler<ArrayList<Comment>> h) {
        EngineManager.CkQry(h, e -> e.GetComments(true, jobId, 0, page, pageSize, Page(h, Of(Comment.class))));
    }

    /** Posts a comment by the user on a job; it also goes into the job's history. */
    public static void AddJobComment(final int jobId, final String text, final CompletionListener l) {
        EngineManager.CkDispatch(l, e -> e.AddComment(true, jobId, 0, text, l));
    }

    //endregion

    //region Alerts and scores

    /** Sends an alert of the user (e.g. a panic alert) to the user's organizations. */
    public static void SendAlert(final String type, final String message, final CompletionListener l) {
        EngineManager.CkDispatch(l, e -> e.SendAlert(type, message, l));
    }

    public static void GetDriveScoreReports(final QueryHandler<ArrayList<DrivingScoreReport>> h) {
        EngineManager.CkQry(h, e -> e.GetDriveScoreReports(List(h, Of(DrivingScoreReport.class))));
    }

    /** The user's weekly IVMS scores, newest week first. */
    public static void GetIvmsScoresPersonal(final int page, final int pageSize,
                                             final PaginatedQueryHandler<ArrayList<IvmsScorePersonal>> h) {
        EngineManager.CkQry(h, e -> e.GetIvmsScoresPersonal(page, pageSize, Page(h, Of(IvmsScorePersonal.class))));
    }

    /** The IVMS scores of the user's groups for a week (IvmsScorePersonal.Week). */
    public static void GetIvmsScoresGroup(final String week, final QueryHandler<ArrayList<IvmsScoreGroup>> h) {
        EngineManager.CkQry(h, e -> e.GetIvmsScoresGroup(week, List(h, Of(IvmsScoreGroup.class))));
    }

    //endregion

    //region Geofences and directions

    /** A route through the stops, each a (latitude, longitude) pair, in their order. */
    public static void GetDirections(final ArrayList<Pair<Double, Double>> stops,
                                     final QueryHandler<ArrayList<Route>> h) {
        JSONArray points = new JSONArray();
        try {
            for (Pair<Double, Double> stop : stops) {
                points.put(new JSONArray().put(stop.first.doubleValue()).put(stop.second.doubleValue()));
            }
        } catch (JSONException ex) {
            Diag.w(TAG, "Bad stop", ex);
        }
        final String json = points.toString();
        EngineManager.CkQry(h, e -> e.GetDirections(json, List(h, Of(Route.class))));
    }

    /** The user's geofence collections. */
    public static void GetGeoFenceCollections(final int page, final int pageSize,
                                              final PaginatedQueryHandler<ArrayList<GeoFenceCollection>> h) {
        EngineManager.CkQry(h, e -> e.GetGeoFenceCollections(page, pageSize, Page(h, Of(GeoFenceCollection.class))));
    }

    /** Creates (or renames) the collection with this id; the handler gets it. */
    public static void SetGeoFenceCollection(final UUID id, final String name,
                                             final QueryHandler<ArrayList<GeoFenceCollection>> h) {
        EngineManager.CkQry(h, e -> e.SetGeoFenceCollection(id.toString(), name, List(h, Of(GeoFenceCollection.class))));
    }

    /**
     * Stores fences (replacing those with the same ids) for the job `jobId` (null or not above 0:
     * no job), whose geofence becomes the top fence; the handler gets them as stored, each with
     * its children.
     */
    public static void SetGeoFences(final Integer jobId, final ArrayList<GeoFence> fences,
                                    final QueryHandler<ArrayList<GeoFence>> h) {
        JSONArray arr = new JSONArray();
        for (GeoFence fence : fences) {
            arr.put(fence.ToJson());
        }
        final String json = arr.toString();
        EngineManager.CkQry(h, e -> e.SetGeoFences(jobId == null || jobId <= 0 ? 0 : jobId, json, List(h, Of(GeoFence.class))));
    }

    /**
     * The fences of the collections, of the types and with the ids given (each list empty for
     * any), each with its children.
     */
    public static void GetGeoFences(ArrayList<String> collectionIds, ArrayList<GeoFence.Type> types,
                                    ArrayList<String> geoFenceIds, final int page, final int pageSize,
                                    final PaginatedQueryHandler<ArrayList<GeoFence>> h) {
        JSONArray typeIds = new JSONArray();
        for (GeoFence.Type type : types) {
            typeIds.put(type.toString());
        }
        final JSONObject filter = Json("geoFenceCollectionIds", new JSONArray(collectionIds),
                "geoFenceTypeIds", typeIds, "ids", new JSONArray(geoFenceIds));
        EngineManager.CkQry(h, e -> e.GetGeoFences(filter.toString(), page, pageSize, Page(h, Of(GeoFence.class))));
    }

    /** The fence with this id, with its children, as a list of one (none when unknown). */
    public static void GetGeoFence(final String geoFenceId, final QueryHandler<ArrayList<GeoFence>> h) {
        final JSONObject filter = Json("ids", new JSONArray().put(geoFenceId));
        EngineManager.CkQry(h, e -> e.GetGeoFences(filter.toString(), 1, 1, new PaginatedQueryHandler<String>() {
            @Override
            public void Result(int page, int pageCount, int total, String result) {
                List(h, Of(GeoFence.class)).Result(result);
            }

            @Override
            public void OnFail(int code, String msg) {
                h.OnFail(code, msg);
            }
        }));
    }

    //endregion

    //region Answers

    /** Makes one model object from one element of the engine's answer. */
    interface Maker<T> {
        T Make(JSONObject json) throws Exception;
    }

    /**
     * Makes `type` through its JSON object constructor, or its JSON text one. Several models keep
     * these constructors private, for the engine alone, so they are opened here.
     */
    static <T> Maker<T> Of(final Class<T> type) {
        return json -> {
            Constructor<T> ctor;
            Object arg = json;
            try {
                ctor = type.getDeclaredConstructor(JSONObject.class);
            } catch (NoSuchMethodException ex) {
                ctor = type.getDeclaredConstructor(String.class);
                arg = json.toString();
            }
            ctor.setAccessible(true);
            return ctor.newInstance(arg);
        };
    }

    static <T> ArrayList<T> Parse(String json, Maker<T> maker) throws Exception {
        JSONArray arr = new JSONArray(json);
        ArrayList<T> list = new ArrayList<>(arr.length());
        for (int i = 0; i < arr.length(); i++) {
            list.add(maker.Make(arr.getJSONObject(i)));
        }
        return list;
    }

    /** Hands the engine's JSON array answer to `h` as a list of model objects. */
    static <T> QueryHandler<String> List(final QueryHandler<ArrayList<T>> h, final Maker<T> maker) {
        return new QueryHandler<String>() {
            @Override
            public void Result(String json) {
                ArrayList<T> list;
                try {
                    list = Parse(json, maker);
                } catch (Exception ex) {
                    Diag.e(TAG, "Unreadable answer", ex);
                    h.OnFail(ERR_ANSWER, "Unreadable answer: " + ex);
                    return;
                }
                h.Result(list);
            }

            @Override
            public void OnFail(int code, String msg) {
                h.OnFail(code, msg);
            }
        };
    }

    /** As List, for one page of a paged answer. */
    static <T> PaginatedQueryHandler<String> Page(final PaginatedQueryHandler<ArrayList<T>> h, final Maker<T> maker) {
        return new PaginatedQueryHandler<String>() {
            @Override
            public void Result(int page, int pageCount, int total, String json) {
                ArrayList<T> list;
                try {
                    list = Parse(json, maker);
                } catch (Exception ex) {
                    Diag.e(TAG, "Unreadable answer", ex);
                    h.OnFail(ERR_ANSWER, "Unreadable answer: " + ex);
                    return;
                }
                h.Result(page, pageCount, total, list);
            }

            @Override
            public void OnFail(int code, String msg) {
                h.OnFail(code, msg);
            }
        };
    }

    //endregion

    //region Requests

    /** A JSON object of key, value pairs; null values are left out. */
    private static JSONObject Json(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                json.putOpt((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException ex) {
            Diag.w(TAG, "Bad request", ex);
        }
        return json;
    }

    private static JSONObject AddressJson(Address.AddressType type, String country, String state, String city,
                                          String line1, String line2, String postCode, String label) {
        return Json("addressType", Address.AddressTypeId(type), "countryId", country, "state", state, "city", city,
                "line1", line1, "line2", line2, "postalCode", postCode, "label", label);
    }

    //endregion
}
