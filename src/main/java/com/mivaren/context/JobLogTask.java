/*
 * Turns a job log's after and before values into typed tasks by handing each value's JSON to
 * JobTask.newInstance, which picks the subclass from its jobTaskTypeId.
 */
package com.mivaren.context;

import org.json.JSONObject;

public class JobLogTask extends JobLog {

    public JobTask AfterTask() {
        return JobTask.newInstance(ValueAfter().jsonObj);
    }

    public JobTask BeforeTask() {
        return JobTask.newInstance(ValueBefore().jsonObj);
    }

    //region TO & FROM OPERATIONS
    public JobLogTask(String jsonStr) {
        super(jsonStr);
    }

    public JobLogTask(JSONObject jsonObj) {
        super(jsonObj);
    }
    //endregion
}
