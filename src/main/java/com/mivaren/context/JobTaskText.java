/*
 * Typed view of a Text task. It reads the answer from value.data, and the default and the points
 * from the configuration.
 */
package com.mivaren.context;

import org.json.JSONObject;

public class JobTaskText extends JobTask {

    public String CurrentValue() {
        try {
            if (Value().jsonObj.isNull("data"))
                throw new Exception();

            // Returns null when data is missing or JSON null, and also when getString throws.
            return Value().jsonObj.getString("data");
        }
        catch (Exception e) {
            return null;
        }
    }

    public String DefaultValue() {
        // Returns an empty string when no defaultValue is configured.
        return optString(Configuration().jsonObj, "defaultValue", "");
    }

    public int Points() {
        return Configuration().jsonObj.optInt("points", 0);
    }

    //region TO & FROM OPERATIONS
    public JobTaskText(String jsonStr) {
        super(jsonStr);
    }

    public JobTaskText(JSONObject jsonObj) {
        super(jsonObj);
    }
    //endregion

}
