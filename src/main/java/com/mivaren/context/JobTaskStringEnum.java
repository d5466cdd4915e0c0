/*
 * Typed view of an Enum task. It reads the chosen string from value.data. From the configuration
 * it reads a default, the list of allowed strings and a list of points.
 */
package com.mivaren.context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobTaskStringEnum extends JobTask {

    public String CurrentValue() {
        try {
            if (Value().jsonObj.isNull("data"))
                throw new Exception();

            return Value().jsonObj.getString("data");
        }
        catch (Exception e) {
            return null;
        }
    }

    public String DefaultValue() {
        return optString(Configuration().jsonObj, "defaultValue", "");
    }

    public List<String> Values() {
        List<String> result = new ArrayList<>();

        try {
            JSONArray array = Configuration().jsonObj.getJSONArray("values");

            final int count = array.length();
            for (int i = 0; i < count; ++i) {
                // optString turns a JSON null entry into "" and any other non-string entry into
                // its text. A missing values array leaves the list empty.
                result.add(array.optString(i, ""));
            }
        }
        catch (Exception ignored) { }

        return result;
    }

    public ArrayList<Integer> Points() {
        ArrayList<Integer> points = new ArrayList<>();

        try {
            // optJSONArray returns null when points is absent. Calling length() on that null
            // throws, and the catch returns an empty list.
            JSONArray array = Configuration().jsonObj.optJSONArray("points");

            final int count = array.length();
            for (int i = 0; i < count; ++i) {
                // getInt throws on a non-numeric entry, which ends the loop with the entries read
                // so far. For example, [1, 2, "x", 4] gives [1, 2].
                points.add(array.getInt(i));
            }
        }
        catch (Exception ignored) { }

        return points;
    }

    //region TO & FROM OPERATIONS
    public JobTaskStringEnum(String jsonStr) {
        super(jsonStr);
    }

    public JobTaskStringEnum(JSONObject jsonObj) {
        super(jsonObj);
    }
    //endregion

}
