/*
 * Wraps one job task's JSON and reads its fields on demand, with a default for each key that is
 * absent. Each call to Configuration or Value builds a new wrapper around the nested object, so
 * nothing is cached and every read sees the current JSON. The newInstance factories map the
 * jobTaskTypeId string to a JobTaskType. They then rebuild the task as the matching subclass,
 * which adds typed accessors for the current value, the default and the points.
 */
package com.mivaren.context;

import org.json.JSONObject;

public class JobTask extends CkBase {

    /**
     * Kinds of task. _unknown_ covers any jobTaskTypeId that JobTaskType() does not match.
     */
    public enum JobTaskType {
        _boolean_,
        _date_,
        _text_enum_,
        _number_,
        _text_,
        _section_,
        _unknown_
    }

    public static class Configuration extends CkBase {
        public boolean IsCollapsed() {
            // A task counts as collapsed unless its configuration sets isCollapsed.
            return jsonObj.optBoolean("isCollapsed", true);
        }

        public boolean IsRequired() {
            return jsonObj.optBoolean("isRequired", false);
        }

        public Configuration() {}

        //region TO & FROM OPERATIONS
        public Configuration(String jsonStr) {
            super(jsonStr);
        }

        public Configuration(JSONObject jsonObj) {
            super(jsonObj);
        }
        //endregion

    }//end public static class Configuration

    public static class Value extends CkBase {
        public Value() {}

        //region TO & FROM OPERATIONS
        public Value(String jsonStr) {
            super(jsonStr);
        }

        public Value(JSONObject jsonObj) {
            super(jsonObj);
        }
        //endregion

    }//end public static class Value

    public String Description() {
        return optString(jsonObj, "description", "");
    }

    public static JobTask newInstance(String jsonStr) {
        return newInstance(new JobTask(jsonStr));
    }

    public int Id() {
        return jsonObj.optInt("id", 0);
    }

    public boolean IsCollapsed() {
        return Configuration().IsCollapsed();
    }

    public boolean IsRequired() {
        return Configuration().IsRequired();
    }

    public boolean IsRequiredOnDone() {
        return jsonObj.optBoolean("isRequiredOnDone", false);
    }

    public static JobTask newInstance(JSONObject jsonObj) {
        return newInstance(new JobTask(jsonObj));
    }

    public JobTaskType JobTaskType() {
        // Matching is exact and case-sensitive. "Number" gives _number_, but "number" or an empty
        // id falls through to _unknown_.
        switch(JobTaskTypeId()) {
            case "Boolean":
                return JobTask.JobTaskType._boolean_;
            case "Date":
                return JobTask.JobTaskType._date_;
            case "Enum":
                return JobTask.JobTaskType._text_enum_;
            case "Number":
                return JobTask.JobTaskType._number_;
            case "Text":
                return JobTask.JobTaskType._text_;
            case "Section":
                return JobTask.JobTaskType._section_;
        }

        return JobTask.JobTaskType._unknown_;
    }

    public String JobTaskTypeId() {
        return optString(jsonObj, "jobTaskTypeId", "");
    }

    public int JobTemplateTaskId() {
        // No default is passed here, unlike in Id(). org.json then returns 0 when the key is
        // missing or not numeric.
        return jsonObj.optInt("jobTemplateTaskId");
    }

    public int NestedInId() {
        // Reads the id of the nestedIn object. When that object is missing, the id comes from a
        // JobTask built with the no-argument constructor.
        return NestedInTask().Id();
    }

    public Configuration Configuration() {
        // getJSONObject throws when configuration is absent or is not an object. In either case an
        // empty Configuration is returned instead of an error.
        try {
            return new Configuration(jsonObj.getJSONObject("configuration"));
        }
        catch (Exception e) {
            return new Configuration();
        }
    }

    public static JobTask newInstance(JobTask jobTask) {
        // The subclass instance is built from the task's JSON text.
        String jsonStr = jobTask.jsonObj.toString();

        switch(jobTask.JobTaskType()) {
            case _boolean_:
                return new JobTaskBoolean(jsonStr);
            case _date_:
                return new JobTaskDate(jsonStr);
            case _text_enum_:
                return new JobTaskStringEnum(jsonStr);
            case _number_:
                return new JobTaskNumber(jsonStr);
            case _text_:
                return new JobTaskText(jsonStr);
            case _section_:
                return new JobTaskSection(jsonStr);
        }

        // For _unknown_ the argument itself is returned, so the caller gets a plain JobTask.
        return jobTask;
    }

    private JobTask NestedInTask() {
        try {
            return new JobTask(jsonObj.getJSONObject("nestedIn"));
        }
        catch (Exception e) {
            return new JobTask();
        }
    }

    public String Title() {
        return optString(jsonObj, "title", "");
    }

    //region TO & FROM OPERATIONS
    private static final String TAG = "JobTask";

    public JobTask() {}

    public JobTask(String jsonStr) {
        super(jsonStr);
    }

    public JobTask(JSONObject jsonObj) {
        super(jsonObj);
    }
    //endregion

    public Value Value() {
        // Uses the same fallback as Configuration(): a missing or non-object value gives an empty
        // Value.
        try {
            return new Value(jsonObj.getJSONObject("value"));
        }
        catch (Exception e) {
            return new Value();
        }
    }

}//end public class JobTask
