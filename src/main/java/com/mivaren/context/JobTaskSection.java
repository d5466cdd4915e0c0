/*
 * Typed view of a Section task. Its only addition is a points value read from the configuration,
 * which is 0 when absent.
 */
package com.mivaren.context;

import org.json.JSONObject;

public class JobTaskSection extends JobTask {

    public int Points() {
        return Configuration().jsonObj.optInt("points", 0);
    }

    //region TO & FROM OPERATIONS
    public JobTaskSection(String jsonStr) {
        super(jsonStr);
    }

    public JobTaskSection(JSONObject jsonObj) {
        super(jsonObj);
    }
    //endregion

}
