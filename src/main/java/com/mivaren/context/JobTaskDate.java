/*
 * Typed view of a Date task. It reads timestamps from value.data and from
 * configuration.defaultValue.
 */
package com.mivaren.context;

import org.json.JSONObject;

public class JobTaskDate extends JobTask {

    public Long CurrentValue() {
        long result = Value().getTimeStamp("data", "");
        // A timestamp of 0 is treated as no answer and is returned as null.
        if (result == 0) { return null; }
        else { return result; }
    }

    public long DefaultValue() {
        // Unlike CurrentValue, this method returns 0 as it is.
        return Configuration().getTimeStamp("defaultValue", "");
    }

    public int Points() {
        return Configuration().jsonObj.optInt("points", 0);
    }

    //region TO & FROM OPERATIONS
    public JobTaskDate(String jsonStr) {
        super(jsonStr);
    }

    public JobTaskDate(JSONObject jsonObj) {
        super(jsonObj);
    }
    //endregion

}//end public class JobTaskDate
