package com.mivaren.context;

import org.json.JSONObject;

/**
 * <p>
 * Job history for files associated with a job.
 * </p>
 *
 */
public class JobLogFile extends JobLog {

  public JobLogFile(String jsonString) {
    super(jsonString);
  }

  public JobLogFile(JSONObject jsonObj) {
    super(jsonObj);
  }


  /**
   * File title after the change, from valueAfter's "title". Empty when absent.
   */
  public String AfterTitle() {
    return optString(ValueAfter().jsonObj, "title", "");
  }


  public String BeforeTitle() {
    return optString(ValueBefore().jsonObj, "title", "");
  }

}
