/*
 * Reads the jobProgressId stored in a job log's after and before values and turns each one into a
 * Job.Progress by passing it to Job.Progress.
 */
package com.mivaren.context;

import org.json.JSONObject;

public class JobLogProgress extends JobLog {

    public Job.Progress AfterJobProgress() {
        return Job.Progress(AfterJobProgressId());
    }

    public Job.Progress BeforeJobProgress() {
        return Job.Progress(BeforeJobProgressId());
    }

    //region TO & FROM OPERATIONS
    public JobLogProgress(String jsonStr) {
        super(jsonStr);
    }

    public JobLogProgress(JSONObject jsonObj) {
        super(jsonObj);
    }
    //endregion

    //region HELPERS
    private String AfterJobProgressId() {
        // An empty string is passed as the default id when a value has no jobProgressId.
        return optString(ValueAfter().jsonObj, "jobProgressId", "");
    }

    private String BeforeJobProgressId() {
        return optString(ValueBefore().jsonObj, "jobProgressId", "");
    }
    //endregion
}
