package com.mivaren.context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An address
 *
 */
public class Address extends CkBase {
    /**
     *
     * The type of address
     *
     * May be one of\:<br/>
     * * `Home`<br/>
     * * `Work`<br/>
     * * `Delivery`<br/>
     * * `Pickup`<br/>
     * * `Other`<br/>
     *
     */
    public enum AddressType {
        /**
         * Constant names differ from the JSON strings. The two switch statements below are the
         * only mapping, and they must be kept in step.
         */
        _home_,
        _work_,
        _delivery_,
        _pickup_,
        _other_
    }

    private static final String TAG = "Address";
    /**
     * Constructs a new Address from the given JSON string that contains the body of an address
     * object.
     * */
    public Address(String content)
    {
        super(content);
    }

    /**
     *
     * The address type
     *
     */
    private String AddressTypeId()
    {
        // A missing "addressType" reads as "", which AddressType() turns into _other_.
        return CkBase.optString(jsonObj,"addressType","");
    }
    public AddressType AddressType() {
        // String matching is case-sensitive. For example, "home" falls to the default and yields
        // _other_.
        switch(AddressTypeId()) {
            case "Home":
                return AddressType._home_;

            case "Work":
                return AddressType._work_;

            case "Delivery":
                return AddressType._delivery_;

            case "Pickup":
                return AddressType._pickup_;

            default:
                return AddressType._other_;
        }
    }
    /**
     * Constructs a new Address from the given JSONObject object.
     * @param obj The JSONObject object that contains the body of an address
     */
    public Address(JSONObject obj)
    {
        super(obj);
    }

    /**
     * This is the reverse of AddressType(). Each constant maps back to the string that produces
     * it. A null type throws NullPointerException from the switch.
     */
    public static String AddressTypeId(AddressType type) {
        switch (type) {
            case _home_:
                return "Home";

            case _work_:
                return "Work";

            case _delivery_:
                return "Delivery";

            case _pickup_:
                return "Pickup";

            case _other_:
            default:
                return "Other";
        }
    }

    /**
     * The city
     */
    public String City()
    {
        return CkBase.optString(jsonObj,"city","");
    }

    /**
     * The country id
     */
    public String CountryId()
    {
        return CkBase.optString(jsonObj,"countryId","");
    }

    /**
     * id is the id of the address
     */
    public int Id()
    {
        // A missing id reads as 0, so 0 cannot be told apart from an absent id.
        return jsonObj.optInt("id", 0);
    }

    /**
     * The label
     */
    public String Label()
    {
        return CkBase.optString(jsonObj,"label","");
    }

    /**
     * The Lat of the address
     */
    public double Lat()
    {
        // The 0.0 default is also a valid coordinate. A missing latitude and one on the equator
        // read the same.
        return jsonObj.optDouble("lat", 0.0);
    }

    /**
     * The line1
     */
    public String Line1()
    {
        return CkBase.optString(jsonObj,"line1","");
    }

    /**
     * The line2
     */
    public String Line2()
    {
        return CkBase.optString(jsonObj,"line2","");
    }

    /**
     * The Lng of the location
     */
    public double Lng()
    {
        return jsonObj.optDouble("lng", 0.0);
    }

    /**
     * The id of the associated organization - if one exists
     */
    public int OrgId()
    {
        try {
            JSONObject org;
            // getJSONObject throws JSONException when "org" is absent or not an object. That case
            // is caught and returned as 0.
            org = jsonObj.getJSONObject("org");
            return org.optInt("id",0);
        } catch (JSONException e) {
            return 0;
        }
    }

    /**
     * The organization name
     */
    public String OrgName()
    {
        try {
            JSONObject org;
            // A missing or non-object "org" throws JSONException, which is caught and returned as
            // "".
            org = jsonObj.getJSONObject("org");
            return CkBase.optString(org,"name","");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * The postal code
     */
    public String PostalCode()
    {
        return CkBase.optString(jsonObj,"postalCode","");
    }

    /**
     * The state or province
     */
    public String State()
    {
        return CkBase.optString(jsonObj,"state","");
    }
}
