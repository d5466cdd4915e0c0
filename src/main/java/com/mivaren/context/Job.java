/*
 * Wraps one job record held as a JSON object in the inherited jsonObj field and exposes its fields
 * through typed accessors, each of which reads jsonObj again on every call instead of caching
 * anything. Nested arrays such as addresses, assignees, files, tasks, links and tags become fresh
 * lists of wrapper objects. Single nested objects become identity, trigger-event or geofence
 * values. String ids become the Priority, Progress, State and Type enums. The static Priority,
 * Progress and State converters and their PriorityId, ProgressId and StateId inverses work without
 * a Job instance, so job log entries reuse them. Most accessors return a default, an empty list or
 * null for a missing or malformed field rather than throwing.
 */
package com.mivaren.context;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every accessor shown only reads jsonObj; none of them writes to it.
 */
public class Job extends CkBase {

  private final static String TAG = "Job";

  public enum Hierarchy {
    main,
    sub
  }

  /**
   * Declared in the order low, medium, high, so ordinal() and compareTo follow that order;
   * Priority(String) and PriorityId convert ids to and from these values.
   */
  public enum Priority {
    low,
    medium,
    high
  }

  /**
   * Declared in workflow order; progressing is the value for the JSON id "InProgress".
   */
  public enum Progress {
    backlog,
    ready,
    progressing,
    done
  }

  /**
   * Outcome of a job; successful is also what State(String) returns for any id it does not
   * recognise, including an empty one.
   */
  public enum State {
    cancelled,
    failed,
    rejected,
    successful
  }

  /**
   * Values mirror jobTypeId strings, except that the ids checkList, taskList and
   * informationRequest map to checklist, tasklist and infoRequest; job is the fallback.
   */
  public enum Type {
    job,
    checklist,
    tasklist,
    infoRequest,
    activity,
    survey,
    notification,
    file,
    link,
    journey,
    stop,
    origin,
    destination,
    delivery,
    collection,
    transfer,
    collection_transfer,
    approval,
    alert
  }

  public enum Update {
    user,
    system
  }

  public Job(String jsonString) {
    super (jsonString);
  }

  public Job(JSONObject jsonObj) {
    super (jsonObj);
  }


  /**
   * Each addresses element holds the real record under an address key. An absent array gives an
   * empty list. A malformed element ends the loop, keeping the entries already added: three
   * elements with the second lacking address give a one-item list.
   */
  public ArrayList<Address> Addresses() {
    ArrayList<Address> addrs = new ArrayList<Address>();
    try {
      JSONArray wrappedAddrs = jsonObj.getJSONArray("addresses");
      for (int i = 0, size = wrappedAddrs.length(); i < size; i++) {
        addrs.add(new Address(wrappedAddrs.getJSONObject(i).getJSONObject(
                "address")));
      }
    } catch (JSONException e) {
    }
    return addrs;
  }


  /**
   * Same pattern as Addresses, unwrapping identity from each jobAssignees element; a new list is
   * built on each call, so changing it does not change the job.
   */
  public ArrayList<IdentityHuman> Assignees() {
    ArrayList<IdentityHuman> humanJobAssignees = new ArrayList<IdentityHuman>();
    try {
      JSONArray javaScriptHumanJobAssignees = jsonObj
              .getJSONArray("jobAssignees");
      for (int i = 0, size = javaScriptHumanJobAssignees.length(); i < size; i++) {
        humanJobAssignees
                .add(new IdentityHuman(javaScriptHumanJobAssignees
                        .getJSONObject(i).getJSONObject("identity")));
      }
    } catch (JSONException e) {
    }
    return humanJobAssignees;
  }


  /**
   * Reads the files array and unwraps file from each element; an absent array gives an empty list.
   */
  public ArrayList<Attachment> Attachments() {
    ArrayList<Attachment> attachments = new ArrayList<Attachment>();
    try {
      JSONArray javaScriptAttachments = jsonObj.getJSONArray("files");
      for (int i = 0, size = javaScriptAttachments.length(); i < size; i++) {
        attachments.add(new Attachment(javaScriptAttachments.getJSONObject(i)
                .getJSONObject("file")));
      }
    } catch (JSONException e) {
    }
    return attachments;
  }


  /**
   * Never returns null: a missing or non-object creatorIdentity yields an identity built from an
   * empty JSON object, so callers test its fields rather than the reference.
   */
  public IdentityHuman CreatorIdentity() {
    try {
      return new IdentityHuman(jsonObj.getJSONObject("creatorIdentity"));
    } catch (JSONException e) {
      return new IdentityHuman("{}");
    }
  }


  /**
   * Same empty-identity fallback as CreatorIdentity.
   */
  public IdentityHuman CustomerIdentity() {
    try {
      return new IdentityHuman(jsonObj.getJSONObject("customerIdentity"));
    } catch (JSONException e) {
      return new IdentityHuman("{}");
    }
  }


  /**
   * Same empty-identity fallback as CreatorIdentity.
   */
  public IdentityHuman DispatcherIdentity() {
    try {

      return new IdentityHuman(jsonObj.getJSONObject("dispatcherIdentity"));
    } catch (JSONException e) {
      return new IdentityHuman("{}");
    }
  }


  /**
   * Same empty-object fallback, but wrapped as an IdentityVehicle.
   */
  public IdentityVehicle EntityIdentity() {
    try {
      return new IdentityVehicle(jsonObj.getJSONObject("entityIdentity"));
    } catch (JSONException e) {
      return new IdentityVehicle("{}");
    }
  }


  /**
   * Each tasks element is passed whole to JobTask.newInstance, which builds the task object; an
   * absent array gives an empty list.
   */
  public List<JobTask> JobTasks() {
    ArrayList<JobTask> taskList = new ArrayList<JobTask>();
    try {
      JSONArray tasks = jsonObj.getJSONArray("tasks");
      for (int i = 0, size = tasks.length(); i < size; i++) {
        taskList.add(JobTask.newInstance(tasks.getJSONObject(i)));
      }
    } catch (JSONException ignored) {
    }
    return taskList;
  }


  /**
   * The jobTriggerEvent object is parsed twice. It is first read as a TriggerEvent to check its
   * Typename. Only when that is telematicsEvent is it read again as a TelematicsEvent. Otherwise,
   * or when there is no trigger event, the result is null.
   */
  public TelematicsEvent JobTelematicsEvent() {
    TriggerEvent trigEvent = JobTriggerEvent();
    if (trigEvent != null && trigEvent.Typename() == TriggerEvent.Typename.telematicsEvent) {
      try {
        return new TelematicsEvent(jsonObj.getJSONObject("jobTriggerEvent"));
      } catch (JSONException e) {
        return null;
      }
    }
    return null;
  }


  /**
   * Unlike the other list accessors, each jobLinks element is the link record itself, not a
   * wrapper holding it under a key.
   */
  public ArrayList<JobLink> Links() {
    ArrayList<JobLink> links = new ArrayList<JobLink>();
    try {
      JSONArray javaScriptLinks = jsonObj.getJSONArray("jobLinks");
      for (int i = 0, size = javaScriptLinks.length(); i < size; i++) {
        links.add(new JobLink(javaScriptLinks.getJSONObject(i)));
      }
    } catch (JSONException e) {
    }
    return links;
  }


  /**
   * Unwraps tag from each tags element; an absent array gives an empty list.
   */
  public ArrayList<Tag> Tags() {
    ArrayList<Tag> tags = new ArrayList<Tag>();
    try {
      JSONArray tagsObj = jsonObj.getJSONArray("tags");
      for (int i = 0, size = tagsObj.length(); i < size; i++) {
        tags.add(new Tag(tagsObj.getJSONObject(i).getJSONObject("tag")));
      }
    } catch (JSONException e) {
    }
    return tags;
  }


  /**
   * Matches jobTypeId case-sensitively, and any unlisted id, including the default "job", leaves
   * Type.job; "checkList" gives checklist, but "checklist" gives job.
   */
  public Type Type() {
    Type type = Type.job;
    switch (jobTypeId()) {
      case "approval":
        type = Type.approval;
        break;
      case "collection":
        type = Type.collection;
        break;
      case "checkList":
        type = Type.checklist;
        break;
      case "collection_transfer":
        type = Type.collection_transfer;
        break;
      case "delivery":
        type = Type.delivery;
        break;
      case "destination":
        type = Type.destination;
        break;
      case "taskList":
        type = Type.tasklist;
        break;
      case "informationRequest":
        type = Type.infoRequest;
        break;
      case "alert":
        type = Type.alert;
        break;
      case "activity":
        type = Type.activity;
        break;
      case "survey":
        type = Type.survey;
        break;
      case "journey":
        type = Type.journey;
        break;
      case "link":
        type = Type.link;
        break;
      case "file":
        type = Type.file;
        break;
      case "notification":
        type = Type.notification;
        break;
      case "origin":
        type = Type.origin;
        break;
      case "stop":
        type = Type.stop;
        break;
      case "transfer":
        type = Type.transfer;
        break;
    }
    return type;
  }


  /**
   * Passes the raw id, which is "" when the field is absent, to the static converter, so a job
   * without a priority reads as low.
   */
  public Priority Priority() {
    return Priority(JobPriorityId());
  }


  /**
   * An absent progress id reads as backlog through the converter's default.
   */
  public Progress Progress() {
    return Progress(JobProgressId());
  }


  /**
   * An absent state id reads as successful through the converter's default.
   */
  public State State() {
    return State(JobStateId());
  }


  /**
   * Case-sensitive, and only "Medium" and "High" have cases, so "Low", "" and "medium" all give
   * low; Priority(PriorityId(p)) returns p for each value.
   */
  public static Priority Priority(String priorityId) {
    Priority priority = Priority.low;
    switch (priorityId) {
      case "Medium":
        priority = Priority.medium;
        break;
      case "High":
        priority = Priority.high;
        break;
    }
    return priority;
  }


  /**
   * "Backlog" has no case of its own and falls to the default like any unknown id; "InProgress"
   * gives progressing.
   */
  public static Progress Progress(String progressId) {
    Progress progress = Progress.backlog;
    switch (progressId) {
      case "Ready":
        progress = Progress.ready;
        break;
      case "InProgress":
        progress = Progress.progressing;
        break;
      case "Done":
        progress = Progress.done;
        break;
    }
    return progress;
  }


  /**
   * State ids are lowercase, unlike priority and progress ids; "successful" and any unknown id
   * both reach the successful default.
   */
  public static State State(String stateId) {
    State state = State.successful;
    switch (stateId) {
      case "failed":
        state = State.failed;
        break;
      case "rejected":
        state = State.rejected;
        break;
      case "cancelled":
        state = State.cancelled;
        break;
    }
    return state;
  }


  /**
   * Raw ids are read with "" as the default, and the converters above map "" to their fallback
   * value.
   */
  private String JobPriorityId() {
    return optString(jsonObj, "jobPriorityId", "");
  }

  private String JobProgressId() {
    return optString(jsonObj, "jobProgressId", "");
  }

  private String JobStateId() {
    return optString(jsonObj, "jobStateId", "");
  }

  /**
   * Produces the capitalised ids that Priority(String) accepts.
   */
  public static String PriorityId(Priority priority){
    String priorityId = "";
    switch (priority){
      case low:
        priorityId = "Low";
        break;
      case medium:
        priorityId = "Medium";
        break;
      case high:
        priorityId = "High";
        break;
    }
    return priorityId;
  }

  /**
   * Round-trips with Progress(String): "Backlog" comes back as backlog through that method's
   * default.
   */
  public static String ProgressId(Progress progress){
    String progressId = "";
    switch (progress) {
      case backlog:
        progressId = "Backlog";
        break;
      case ready:
        progressId = "Ready";
        break;
      case progressing:
        progressId = "InProgress";
        break;
      case done:
        progressId = "Done";
        break;
    }
    return progressId;
  }

  /**
   * Round-trips with State(String) for all four values.
   */
  public static String StateId(State state){
    String stateId = "";
    switch (state) {
      case successful:
        stateId = "successful";
        break;
      case failed:
        stateId = "failed";
        break;
      case rejected:
        stateId = "rejected";
        break;
      case cancelled:
        stateId = "cancelled";
        break;
    }
    return stateId;
  }


  /**
   * Each date accessor passes getTimeStamp a time field and the field that names its time zone.
   */
  public long CreatedDate() {
    return getTimeStamp("createdAt", "createdAtTimeZone");
  }

  public String Description() {
    return optString(jsonObj, "description", "");
  }

  public long DueDate() {
    return getTimeStamp("dueDate", "dueDateTimeZone");
  }


  public TimeZone DueTimeZone() {
    return GetTimeZoneIfExist("dueDateTimeZone");
  }

  public long EndDate() {
    return getTimeStamp("endTime", "endTimeZone");
  }


  /**
   * The estimated end pairs endTimeEstimate with endTimeZoneEstimate, a different zone key from
   * the actual end's endTimeZone.
   */
  public long EndTimeEstimate() {
    return getTimeStamp("endTimeEstimate", "endTimeZoneEstimate");
  }


  public TimeZone EndTimeZone() {
    return GetTimeZoneIfExist("endTimeZone");
  }


  public TimeZone EndTimeZoneEstimate() {
    return GetTimeZoneIfExist("endTimeZoneEstimate");
  }


  /**
   * Returns null, not "", when geoFenceCollection or its id is absent, unlike the string accessors
   * built on optString.
   */
  public String GeoFenceCollectionID() {
    try {
      return jsonObj.getJSONObject("geoFenceCollection").getString("id");
    } catch (JSONException e) {
      return null;
    }
  }

  /**
   * Same null fallback as GeoFenceCollectionID.
   */
  public String GeoFenceID() {
    try {
      return jsonObj.getJSONObject("geoFence").getString("id");
    } catch (JSONException e) {
      return null;
    }
  }


  /**
   * These flags default to false when absent or not convertible to boolean; IsSuccess is the only
   * one defaulting to true.
   */
  public boolean HasCustomer() {
    return jsonObj.optBoolean("hasCustomer", false);
  }


  public boolean HasEntity() {
    return jsonObj.optBoolean("hasEntity", false);
  }


  public boolean HasJourneyCreator() {
    return jsonObj.optBoolean("hasJourneyCreator", false);
  }


  public boolean HasPoints() {
    return jsonObj.optBoolean("hasPoints", false);
  }

  public boolean HasTimeEstimate() {
    return jsonObj.optBoolean("hasTimeEstimate", false);
  }

  /**
   * optInt gives 0 when id is absent or not numeric.
   */
  public int Id() {
    return jsonObj.optInt("id");
  }

  public boolean IsLockedForAssigneeOnDone() {
    return jsonObj.optBoolean("isLockedForAssigneeOnDone", false);
  }


  public boolean IsOffsite() {
    return jsonObj.optBoolean("isOffsite", false);
  }


  public boolean IsReadableByCustomer() {
    return jsonObj.optBoolean("isReadableByCustomer", false);
  }

  public boolean IsSchedulable() {
    return jsonObj.optBoolean("isSchedulable", false);
  }


  /**
   * A job without isSuccessful counts as successful, which matches the fallback of State().
   */
  public boolean IsSuccess() {
    return jsonObj.optBoolean("isSuccessful", true);
  }


  public boolean IsSystemAutoUpdate() {
    return jsonObj.optBoolean("isSystemAutoUpdate", false);
  }


  public boolean IsVehicleRequired() {
    return jsonObj.optBoolean("isVehicleRequired", false);
  }


  public boolean IsWritableByCustomer() {
    return jsonObj.optBoolean("isWritableByCustomer", false);
  }


  public String JobBackgroundColor() {
    return optString(jsonObj, "jobBackgroundColor", "");
  }


  public String JobFontColor() {
    return optString(jsonObj, "jobFontColor", "");
  }


  public int JobTemplateId() {
    return jsonObj.optInt("jobTemplateId");
  }


  /**
   * Null when jobTriggerEvent is missing or not an object; JobTelematicsEvent checks for this
   * null.
   */
  public TriggerEvent JobTriggerEvent() {
    try {

      return new TriggerEvent(jsonObj.getJSONObject("jobTriggerEvent"));
    } catch (JSONException e) {
      return null;
    }
  }


  /**
   * An integer order, 0 when absent; JobLink.Order reads its order as a double.
   */
  public int Order() {
    return jsonObj.optInt("order");
  }


  /**
   * Catches any Exception, so a missing or non-object org gives 0.
   */
  public int OrgId() {
    try {
      return jsonObj.getJSONObject("org").optInt("id");
    } catch (Exception e) {
      return 0;
    }
  }

  /**
   * Stays "" when org is missing.
   */
  public String OrgName() {
    String orgName = "";
    try {
      orgName = optString(jsonObj.getJSONObject("org"), "name", "");
    } catch (Exception ignored) {
    }
    return orgName;
  }


  /**
   * optDouble without a default gives NaN when price is absent, so test with Double.isNaN rather
   * than comparing with 0.
   */
  public double Price() {
    return jsonObj.optDouble("price");
  }


  public String PriceCurrencyId() {
    return optString(jsonObj, "priceCurrencyId", "");
  }


  public String ShortTitle() {
    return optString(jsonObj, "shortTitle", "");
  }

  public long StartDate() {
    return getTimeStamp("startTime", "startTimeZone");
  }


  public long StartTimeEstimate() {
    return getTimeStamp("startTimeEstimate", "startTimeZoneEstimate");
  }


  public TimeZone StartTimeZone() {
    return GetTimeZoneIfExist("startTimeZone");
  }


  public TimeZone StartTimeZoneEstimate() {
    return GetTimeZoneIfExist("startTimeZoneEstimate");
  }


  public int TimeEstimateMinutes() {
    return jsonObj.optInt("timeEstimateMinutes");
  }


  public String Title() {
    return optString(jsonObj, "title", "");
  }

  public long UpdatedDate() {
    return getTimeStamp("updatedAt", "updatedAtTimeZone");
  }


  public String getUrl() {
    return optString(jsonObj, "url", "");
  }


  /**
   * Defaults to "job", which Type() maps to Type.job.
   */
  public String jobTypeId() {
    return optString(jsonObj, "jobTypeId", "job");
  }
}
