/*
 * Maps an organization field to a typed wrapper: newInstance inspects the reported field type and
 * builds the matching subclass. The base class holds what all of them share: id, organization id
 * and name, title and type.
 */
package com.talvolia.datamodel;

import com.mivaren.context.OrgField;
import com.mivaren.context.OrgFieldBoolean;
import com.mivaren.context.OrgFieldDate;
import com.mivaren.context.OrgFieldNumber;
import com.mivaren.context.OrgFieldStringEnum;
import com.mivaren.context.OrgFieldText;

public class BWOrgField {
    private int id;
    private int orgId;
    private String orgName;
    private String title;
    private OrgField.FieldType type;

    public static BWOrgField newInstance(OrgField orgField) {
        // Each cast assumes the object's runtime class agrees with its reported FieldType; a
        // mismatch throws ClassCastException.
        switch(orgField.FieldType()) {
            case _boolean_:
                return new BWOrgFieldBoolean((OrgFieldBoolean) orgField);
            case _date_:
                return new BWOrgFieldDate((OrgFieldDate) orgField);
            case _number_:
                return new BWOrgFieldNumber((OrgFieldNumber) orgField);
            case _text_:
                return new BWOrgFieldText((OrgFieldText) orgField);
            case _text_enum_:
                return new BWOrgFieldTextEnum((OrgFieldStringEnum) orgField);
        }
        // Any type without a case above falls through to a plain BWOrgField carrying only the
        // common fields.
        return new BWOrgField(orgField);
    }

    public BWOrgField(OrgField orgField) {
        id = orgField.Id();
        orgId = orgField.OrgId();
        orgName = orgField.OrgName();
        title = orgField.Title();
        type = orgField.FieldType();
    }

    public int getId() {
        return id;
    }
    public int getOrgId() {
        return orgId;
    }
    public String getOrgName() {
        return orgName;
    }
    public String getTitle() {
        return title;
    }
    public OrgField.FieldType getType() {
        return type;
    }
}
