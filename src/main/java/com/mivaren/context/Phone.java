/*
 * Wraps one JSON phone record. It reads the number, the primary flag and the label, using empty or
 * false when a key is absent. It also converts in both directions between the text type id stored
 * under identityPhoneType and the PhoneType enum, so a type read with PhoneType() can be written
 * back with PhoneTypeId(type).
 */
package com.mivaren.context;

import org.json.JSONObject;

public class Phone extends CkBase
{
    private static final String TAG = "Phone";

    /**
     * Constant names differ in case from the stored ids such as "HomeFax". The mapping lives in
     * PhoneType() and PhoneTypeId(PhoneType), so a new constant needs a case in both switches.
     */
    public enum PhoneType {
        home,
        work,
        mobile,
        main,
        homeFax,
        workFax,
        pager,
        other
    }

    public Phone(String json) { super(json); }
    public Phone(JSONObject json) { super(json); }

    /** Returns the Phone # for this phone */
    public String Phone()
    {
        return optString(jsonObj, "phone", "");
    }

    /** Returns true if this phone is designated the Primary phone */
    public boolean IsPrimary()
    {
        return jsonObj.optBoolean("isPrimary", false);
    }

    /** Returns the phone label of this phone */
    public String Label()
    {
        return optString(jsonObj, "label", "");
    }

    /** Returns the type of this phone */
    public PhoneType PhoneType()
    {
        // Starting at main means an absent, empty or unrecognised id such as "Cell" falls through
        // to the default case and yields main, never null.
        PhoneType ft = PhoneType.main;
        String phoneTypeId = PhoneTypeId();
        switch (phoneTypeId) {
            case "Mobile":
                ft = PhoneType.mobile;
                break;
            case "Work":
                ft = PhoneType.work;
                break;
            case "Home":
                ft = PhoneType.home;
                break;
            case "HomeFax":
                ft = PhoneType.homeFax;
                break;
            case "WorkFax":
                ft = PhoneType.workFax;
                break;
            case "Main":
                ft = PhoneType.main;
                break;
            case "Other":
                ft = PhoneType.other;
                break;
            case "Pager":
                ft = PhoneType.pager;
                break;
            default:
                break;
        }
        return ft;
    }

    /**
     * Private overload of the public static PhoneTypeId; a call with no arguments resolves to this
     * instance version.
     */
    private String PhoneTypeId()
    {
        return optString(jsonObj, "identityPhoneType", "");
    }

    /** Returns the string representation of a PhoneType */
    public static String PhoneTypeId(PhoneType type)
    {
        // Switching on a null type throws NullPointerException, so callers must pass a constant.
        // The main and default cases both give "Main", matching the fallback in PhoneType().
        String id = "Main";
        switch (type) {
            case workFax:
                id = "WorkFax";
                break;
            case homeFax:
                id = "HomeFax";
                break;
            case work:
                id = "Work";
                break;
            case home:
                id = "Home";
                break;
            case pager:
                id = "Pager";
                break;
            case other:
                id = "Other";
                break;
            case mobile:
                id = "Mobile";
                break;
            case main:
            default:
                id = "Main";
                break;
        }
        return id;
    }
}
