package com.mivaren.context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a JSON org field record; descriptive data sits under "identityOrgFieldConfig" and the
 * entered value sits under "value".
 */
public class OrgField extends CkBase
{
    private static final String TAG = "OrgField";

    // all subclassed types must have a constructor with one String param
    public OrgField(String json) { super(json); }
    public OrgField(JSONObject json) { super(json); }

    /**
     * Parses the input once to read the type, then again into the matching subclass. A missing or
     * unrecognised type returns the plain OrgField already parsed.
     */
    public static OrgField newInstance(String json)
    {
        OrgField field = new OrgField(json);
        FieldType fieldType = (field.FieldType());

        switch (fieldType) {
            case _boolean_:
                return new OrgFieldBoolean(json);
            case _date_:
                return new OrgFieldDate(json);
            case _number_:
                return new OrgFieldNumber(json);
            case _text_:
                return new OrgFieldText(json);
            case _text_enum_:
                return new OrgFieldStringEnum(json);
            default:
                break;
        }

        return field;
    }

    /**
     * Same dispatch as the String overload, for an already parsed object.
     */
    public static OrgField newInstance(JSONObject json)
    {
        OrgField field = new OrgField(json);
        FieldType fieldType = (field.FieldType());

        switch (fieldType) {
            case _boolean_:
                return new OrgFieldBoolean(json);
            case _date_:
                return new OrgFieldDate(json);
            case _number_:
                return new OrgFieldNumber(json);
            case _text_:
                return new OrgFieldText(json);
            case _text_enum_:
                return new OrgFieldStringEnum(json);
            default:
                break;
        }

        return field;
    }

    /** FieldType returns the enum type of this OrgField */
    public FieldType FieldType()
    {
        FieldType type = FieldType._unknown_;

        String fieldTypeId = FieldTypeId();

        switch (fieldTypeId) {
            case "Enum":
                type = FieldType._text_enum_;
                break;
            case "Text":
                type = FieldType._text_;
                break;
            case "Date":
                type = FieldType._date_;
                break;
            case "Number":
                type = FieldType._number_;
                break;
            case "Boolean":
                type = FieldType._boolean_;
                break;

        }

        return type;
    }

    /** Returns the type id of this org field */
    private String FieldTypeId()
    {
        String id = "";
        try {
            id = optString(jsonObj.getJSONObject("identityOrgFieldConfig"), "customFieldTypeId", "");
        }
        catch (JSONException e) {}
        return id;
    }

    /** Id returns the unique org field identifier */
    public int Id()
    {
        int id = 0;
        try {
            id = jsonObj.getJSONObject("identityOrgFieldConfig").optInt("id", 0);
        }
        catch (JSONException e) {}
        return id;
    }

    /** OrgId returns the id of the associated Org */
    public int OrgId()
    {
        int id = 0;
        try {
            id = jsonObj.getJSONObject("identityOrgFieldConfig").getJSONObject("org").optInt("id", 0);
        }
        catch (JSONException e) { }
        return id;
    }

    /** OrgName returns the name of the associated Org */
    public String OrgName()
    {
        String name = "";
        try {
            name = optString(jsonObj.getJSONObject("identityOrgFieldConfig").getJSONObject("org"), "name", "");
        }
        catch (JSONException e) { }
        return name;
    }

    /** Title returns the Title of the OrgField */
    public String Title()
    {
        String title = "";
        try {
            title = optString(jsonObj.getJSONObject("identityOrgFieldConfig"), "title", "");
        }
        catch (JSONException e) {}
        return title;
    }

    /** Configuration returns a reference to the Configuration data of an OrgField. */
    public Configuration Configuration()
    {
        Configuration config;
        try {
            config = new Configuration(jsonObj.getJSONObject("identityOrgFieldConfig").getJSONObject("configuration"));
        }
        catch (Exception e) {
            config = new Configuration();
        }
        return config;
    }

    /** Value returns a reference to the value of an OrgField. */
    public Value Value()
    {
        Value value;
        try {
            value = new Value(jsonObj.getJSONObject("value"));
        }
        catch (Exception e) {
            value = new Value();
        }
        return value;
    }

    /** Enum of possible Config Types*/
    public enum FieldType {
        _boolean_,
        _date_,
        _text_enum_,
        _number_,
        _text_,
        _unknown_
    }

    /** Value class describes the value of an OrgField. */
    public class Value extends CkBase
    {
        public Value() { super(); }
        public Value(String json) { super(json);}
        public Value(JSONObject json) { super(json); }
    }

    /** Configuration represents the configuration data of an OrgField. */
    public class Configuration extends CkBase
    {
        public Configuration() { super(); }
        public Configuration(String json) { super(json); }
        public Configuration(JSONObject json) { super(json);  }

        /** IsRequired returns true if this field is mandatory, false otherwise. */
        public boolean IsRequired()
        {
            return jsonObj.optBoolean("isRequired", false);
        }
    }
}
