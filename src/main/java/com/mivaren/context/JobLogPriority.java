/*
 * Reads a priority change from a job history entry: the jobPriorityId in valueBefore and
 * valueAfter, converted with Job.Priority(String), so an absent id reads as low.
 * JobLog.newInstance builds it for changedPriority entries.
 */
package com.mivaren.context;

import org.json.JSONObject;

/**
 * <p>
 * Job history for priority.
 * </p>
 */
public class JobLogPriority extends JobLog {

  public JobLogPriority(String jsonString) {
    super(jsonString);
  }

  public JobLogPriority(JSONObject jsonObj) {
    super(jsonObj);
  }

  private String AfterJobPriorityId() {
    return optString(ValueAfter().jsonObj, "jobPriorityId", "");
  }

  private String BeforeJobPriorityId() {
    return optString(ValueBefore().jsonObj, "jobPriorityId", "");
  }

  public Job.Priority AfterJobPriority() {
    return Job.Priority(AfterJobPriorityId());
  }

  public Job.Priority BeforeJobPriority() {
    return Job.Priority(BeforeJobPriorityId());
  }

}
