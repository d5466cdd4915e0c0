/*
 * Reads a timestamp from a job log's after and before values, under a key the caller supplies.
 */
package com.mivaren.context;

import org.json.JSONObject;

public class JobLogTime extends JobLog {

    /**
     * Key that AfterTime and BeforeTime read. Each constructor sets it, and since it is public it
     * can be changed later.
     */
    public String timeKey;

    public long AfterTime() {
        return ValueAfter().getTimeStamp(timeKey, "");
    }

    public long BeforeTime() {
        return ValueBefore().getTimeStamp(timeKey, "");
    }

    //region TO & FROM OPERATIONS
    public JobLogTime(String jsonStr, String timeKey) {
        super(jsonStr);
        this.timeKey = timeKey;
    }

    public JobLogTime(JSONObject jsonObj, String timeKey) {
        super(jsonObj);
        this.timeKey = timeKey;
    }
    //endregion
}
