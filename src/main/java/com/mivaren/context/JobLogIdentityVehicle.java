/*
 * Reads a vehicle change from a job history entry: the id and label before and after, taken from
 * valueBefore and valueAfter. JobLog.newInstance builds it for added and changed vehicle entries.
 */
package com.mivaren.context;

import org.json.JSONObject;

/**
 * <p>
 * Job history for vehicles.
 * </p>
 *
 */
public class JobLogIdentityVehicle extends JobLog {

  public JobLogIdentityVehicle(String jsonString) {
    super(jsonString);
  }

  public JobLogIdentityVehicle(JSONObject jsonObj) {
    super(jsonObj);
  }


  public int AfterId() {
    return ValueAfter().jsonObj.optInt("id");
  }


  public String AfterLabel() {
    return optString(ValueAfter().jsonObj, "label", "");
  }


  public int BeforeId() {
    return ValueBefore().jsonObj.optInt("id");
  }


  public String BeforeLabel() {
    return optString(ValueBefore().jsonObj, "label", "");
  }

}
