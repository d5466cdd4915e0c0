/*
 * Wraps one job history entry whose actionType string says what happened, and Type() maps that
 * string onto the Type enum. newInstance uses the type to rebuild the entry as a subclass. Each
 * subclass reads the before and after state from the valueBefore and valueAfter objects, obtained
 * through ValueBefore and ValueAfter. The other accessors read the entry's time, position,
 * organisation, job and signed-in identity.
 */
package com.mivaren.context;

import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Job history, changes to job and job associations.
 * </p>
 *
 */
public class JobLog extends CkBase {
  private static final String TAG = "JobLog";

  /**
   * Type() maps action strings such as "addedVehicle" onto these constants, with _unknown_ as the
   * fallback.
   */
  public enum Type {
    _create_,
    _schedule_,
    _view_,
    _addCustomer_,
    _changeCustomer_,
    _changeAssignee_,
    _addAssignee_,
    _removeAssignee_,
    _addVehicle_,
    _changeVehicle_,
    _changePriority_,
    _changeProgress_,
    _addComment_,
    _addFile_,
    _addStartTime_,
    _changeStartTime_,
    _addEndTime_,
    _changeEndTime_,
    _addDueDate_,
    _changeDueDate_,
    _addTaskValue_,
    _changeTaskValue_,
    _editTaskList_,
    _addStartTimeEstimate_,
    _changeStartTimeEstimate_,
    _addEndTimeEstimate_,
    _changeEndTimeEstimate_,
    _unknown_
  }

  public JobLog(String jsonString) {
    super(jsonString);
  }

  public JobLog(JSONObject jsonObj) {
    super(jsonObj);
  }

  /**
   * Rebuilds the entry from its JSON text as the subclass matching its type. Paired add and change
   * types share one subclass, and JobLogTime is told which field holds the time. _create_,
   * _schedule_, _view_, _editTaskList_ and _unknown_ have no subclass and return the argument
   * itself.
   */
  public static JobLog newInstance(JobLog jobLog) {
    String jsonString = jobLog.jsonObj.toString();
    switch (jobLog.Type()) {
      case _addCustomer_:
      case _changeCustomer_:
      case _changeAssignee_:
      case _addAssignee_:
      case _removeAssignee_:
        return new JobLogIdentityHuman(jsonString);
      case _addVehicle_:
      case _changeVehicle_:
        return new JobLogIdentityVehicle(jsonString);
      case _changePriority_:
        return new JobLogPriority(jsonString);
      case _changeProgress_:
        return new JobLogProgress(jsonString);
      case _addComment_:
        return new JobLogComment(jsonString);
      case _addFile_:
        return new JobLogFile(jsonString);
      case _addStartTime_:
      case _changeStartTime_:
        return new JobLogTime(jsonString, "startTime");
      case _addEndTime_:
      case _changeEndTime_:
        return new JobLogTime(jsonString, "endTime");
      case _addDueDate_:
      case _changeDueDate_:
        return new JobLogTime(jsonString, "dueDate");
      case _addTaskValue_:
      case _changeTaskValue_:
        return new JobLogTask(jsonString);
      case _addStartTimeEstimate_:
      case _changeStartTimeEstimate_:
        return new JobLogTime(jsonString, "startTimeEstimate");
      case _addEndTimeEstimate_:
      case _changeEndTimeEstimate_:
        return new JobLogTime(jsonString, "endTimeEstimate");
      default:
        return jobLog;
    }
  }


  /**
   * Reads the privateKeys array under signedInIdentity; any exception ends parsing, so the list
   * may be empty or hold only the keys before a bad element.
   */
  public ArrayList<String> SignedInIdentityPrivateKeys() {
    ArrayList<String> privateKeys = new ArrayList<String>();
    try {
      JSONArray javaScriptPrivateKeys = jsonObj.getJSONObject(
              "signedInIdentity").getJSONArray("privateKeys");
      for (int i = 0, size = javaScriptPrivateKeys.length(); i < size; i++) {
        privateKeys.add(javaScriptPrivateKeys.getString(i));
      }
    } catch (Exception e) {
    }
    return privateKeys;
  }


  /**
   * Matches the actionType string from TypeId case-sensitively; an absent field gives "" and so
   * _unknown_.
   */
  public JobLog.Type Type() {
    JobLog.Type eventType;
    switch (TypeId()) {
      case "created":
        eventType = Type._create_;
        break;
      case "scheduled":
        eventType = Type._schedule_;
        break;
      case "viewed":
        eventType = Type._view_;
        break;
      case "addedCustomer":
        eventType = Type._addCustomer_;
        break;
      case "changedCustomer":
        eventType = Type._changeCustomer_;
        break;
      case "addedAssignee":
        eventType = Type._addAssignee_;
        break;
      case "changedAssignee":
        eventType = Type._changeAssignee_;
        break;
      case "removedAssignee":
        eventType = Type._removeAssignee_;
        break;
      case "addedVehicle":
        eventType = Type._addVehicle_;
        break;
      case "changedVehicle":
        eventType = Type._changeVehicle_;
        break;
      case "changedPriority":
        eventType = Type._changePriority_;
        break;
      case "changedProgress":
        eventType = Type._changeProgress_;
        break;
      case "addedComment":
        eventType = Type._addComment_;
        break;
      case "addedFile":
        eventType = Type._addFile_;
        break;
      case "addedStartTime":
        eventType = Type._addStartTime_;
        break;
      case "changedStartTime":
        eventType = Type._changeStartTime_;
        break;
      case "addedEndTime":
        eventType = Type._addEndTime_;
        break;
      case "changedEndTime":
        eventType = Type._changeEndTime_;
        break;
      case "addedDueDate":
        eventType = Type._addDueDate_;
        break;
      case "changedDueDate":
        eventType = Type._changeDueDate_;
        break;
      case "addedTaskValue":
        eventType = Type._addTaskValue_;
        break;
      case "changedTaskValue":
        eventType = Type._changeTaskValue_;
        break;
      case "editedTaskList":
        eventType = Type._editTaskList_;
        break;
      case "addedStartTimeEstimate":
        eventType = Type._addStartTimeEstimate_;
        break;
      case "changedStartTimeEstimate":
        eventType = Type._changeStartTimeEstimate_;
        break;
      case "addedEndTimeEstimate":
        eventType = Type._addEndTimeEstimate_;
        break;
      case "changedEndTimeEstimate":
        eventType = Type._changeEndTimeEstimate_;
        break;
      default:
        eventType = Type._unknown_;
    }
    return eventType;
  }


  /**
   * A non-static inner class, so each Value needs an enclosing JobLog instance, as ValueAfter and
   * ValueBefore provide.
   */
  public class Value extends CkBase {

    /**
     * Fallback used by ValueAfter and ValueBefore when their field is missing.
     */
    public Value() {
    }

    public Value(String jsonString) {
      super(jsonString);
    }

    public Value(JSONObject jsonObj) {
      super(jsonObj);
    }
  }


  /**
   * Catches any exception and always returns a Value, never null; subclasses read fields such as
   * body, title, id or label from its jsonObj.
   */
  public Value ValueAfter() {
    try {
      return new Value(jsonObj.getJSONObject("valueAfter"));
    } catch (Exception e) {
      return new Value();
    }
  }


  public Value ValueBefore() {
    try {
      return new Value(jsonObj.getJSONObject("valueBefore"));
    } catch (Exception e) {
      return new Value();
    }
  }


  public long CreatedDate() {
    return getTimeStamp("createdAt", "createdAtTimeZone");
  }

  public int Id() {
    return jsonObj.optInt("id");
  }


  /**
   * Null when the entry has no job object.
   */
  public Job Job() {
    try {
      return new Job(jsonObj.getJSONObject("job"));
    } catch (JSONException e) {
      return null;
    }
  }


  /**
   * 0 when absent, so a real zero coordinate cannot be told apart from a missing one.
   */
  public double Lat() {
    return jsonObj.optDouble("lat", 0);
  }


  public double Lng() {
    return jsonObj.optDouble("lng", 0);
  }


  public int OrgId() {
    try {
      return jsonObj.getJSONObject("org").optInt("id");
    } catch (Exception e) {
      return 0;
    }
  }

  public String OrgName() {
    String orgName = "";
    try {
      orgName = optString(jsonObj.getJSONObject("org"), "name", "");
    } catch (Exception ignored) {
    }
    return orgName;
  }


  /**
   * 0 when signedInIdentity is missing or has no id.
   */
  public int SignedInIdentityId() {
    try {
      return jsonObj.getJSONObject("signedInIdentity").optInt("id");
    } catch (Exception e) {
      return 0;
    }
  }

  /**
   * Time of the logged action, read from time and timeZone, separate from CreatedDate, which reads
   * createdAt.
   */
  public long Time() {
    return getTimeStamp("time", "timeZone");
  }

  public TimeZone TimeZone() {
    return GetTimeZoneIfExist("timeZone");
  }

  public String TransactionUUID() {
    return optString(jsonObj, "transactionUUID", "");
  }


  /**
   * Reads the actionType field and returns "" when it is absent.
   */
  public String TypeId() {
    return CkBase.optString(jsonObj, "actionType", "");
  }

  public long UpdatedDate() {
    return getTimeStamp("updatedAt", "updatedAtTimeZone");
  }
}
