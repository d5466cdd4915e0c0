/*
 * Typed view of a Number task. It reads the answer as a Double, and the default and the points
 * from the configuration.
 */
package com.mivaren.context;

import org.json.JSONObject;

public class JobTaskNumber extends JobTask {

    /**
     * Sentinel that DefaultValue returns when the configuration has no usable defaultValue.
     * Callers must compare against it, because DefaultValue never returns null.
     */
    public static final double UNSET_VALUE = Double.MAX_VALUE;

    public Double CurrentValue() {
        try {
            if (Value().jsonObj.isNull("data"))
                throw new Exception();

            // getDouble also parses numeric strings, so "2.5" gives 2.5. Any other type throws,
            // and the method returns null.
            return Value().jsonObj.getDouble("data");
        }
        catch (Exception e) {
            return null;
        }
    }

    public Double DefaultValue() {
        // optDouble returns UNSET_VALUE when defaultValue is missing or cannot be read as a
        // number.
        return Configuration().jsonObj.optDouble("defaultValue", UNSET_VALUE);
    }

    public int Points() {
        return Configuration().jsonObj.optInt("points", 0);
    }

    //region TO & FROM OPERATIONS
    public JobTaskNumber(String jsonStr) {
        super(jsonStr);
    }

    public JobTaskNumber(JSONObject jsonObj) {
        super(jsonObj);
    }
    //endregion

}//end public class JobTaskNumber
