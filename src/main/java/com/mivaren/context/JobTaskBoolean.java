/*
 * Typed view of a Boolean task. It reads the answer from value.data, and the default and the
 * points from the configuration.
 */
package com.mivaren.context;

import org.json.JSONObject;

public class JobTaskBoolean extends JobTask {

    public Boolean CurrentValue() {
        try {
            // CurrentValue returns null when data is missing or JSON null. It also returns null
            // when getBoolean cannot read data as a boolean.
            if (Value().jsonObj.isNull("data"))
                throw new Exception();

            return Value().jsonObj.getBoolean("data");
        }
        catch (Exception e) {
            return null;
        }
    }

    public Boolean DefaultValue() {
        // Returns false when the configuration holds no defaultValue.
        return Configuration().jsonObj.optBoolean("defaultValue", false);
    }

    public int Points() {
        return Configuration().jsonObj.optInt("points", 0);
    }

    //region TO & FROM OPERATIONS
    public JobTaskBoolean(String jsonStr) {
        super(jsonStr);
    }

    public JobTaskBoolean(JSONObject jsonObj) {
        super(jsonObj);
    }
    //endregion


}
