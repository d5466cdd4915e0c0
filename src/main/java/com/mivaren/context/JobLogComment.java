package com.mivaren.context;

import org.json.JSONObject;

/**
 * <p>
 * Job history for comments attached to a job.
 * </p>
 *
 */
public class JobLogComment extends JobLog {

  public JobLogComment(String jsonString) {
    super(jsonString);
  }

  public JobLogComment(JSONObject jsonObj) {
    super(jsonObj);
  }


  /**
   * Comment text after the change, read from "body" in valueAfter. Empty when absent.
   */
  public String AfterBody() {
    return optString(ValueAfter().jsonObj, "body", "");
  }


  public String BeforeBody() {
    return optString(ValueBefore().jsonObj, "body", "");
  }

}
