/*
 * Editable address model, built empty or copied from an engine Address, with helpers that format
 * it for display. Three renderings read the same fields: a multi-line spannable, a single
 * space-separated line, and a titled header with a smaller label and type line. Each rendering
 * skips empty parts. The address type and the country are also converted to and from localized
 * display text, the type through string resources and the country through Locale.
 */
package com.talvolia.datamodel;

import app.util.StringUtils;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;

import com.aware360.iDriveAware.R;
import com.mivaren.context.Address;

import java.util.ArrayList;
import java.util.Locale;

public class BWAddress {

    private int id;

    private String label;

    /**
     * Set only by the constructors and setTypeDisplayable; there is no plain setter.
     */
    private Address.AddressType addressType;

    /**
     * Region code passed to Locale; setCountryName stores one of Locale's ISO country codes here.
     */
    private String countryId;

    private String state;

    private String city;

    private String line1;

    private String line2;

    private String postalCode;

    private double lat;

    private double lng;

    private int orgId;

    private String orgName;

    /**
     * Defaults: empty strings, zero for the id, org id and coordinates, and the work type.
     */
    public BWAddress() {
        id = 0;
        label = "";
        addressType = Address.AddressType._work_;

        countryId = "";
        state = "";
        city = "";
        line1 = "";
        line2 = "";
        postalCode = "";

        lat = 0;
        lng = 0;

        orgId = 0;
        orgName = "";
    }

    /**
     * Returns one localized name per AddressType constant in declaration order, so a position in
     * the list maps back to the constant with the same ordinal.
     */
    public static ArrayList<String> getAllTypesDisplayable(Context context) {
        ArrayList<String> displayableNames = new ArrayList<>();

        for (Address.AddressType addrType : Address.AddressType.values()) {
            String displayName = getTypeDisplayable(context, addrType);

            displayableNames.add(displayName);
        }

        return displayableNames;
    }

    public static String getTypeDisplayable(Context context, Address.AddressType addrType) {
        // Other is the fallback and covers _other_ as well as any constant not listed below.
        int rid = R.string.AddressTypeOther;

        switch (addrType) {
            case _home_: rid = R.string.AddressTypeHome; break;
            case _work_: rid = R.string.AddressTypeWork; break;
            case _delivery_: rid = R.string.AddressTypeDelivery; break;
            case _pickup_: rid = R.string.AddressTypePickup; break;
        }

        return context.getResources().getString(rid);
    }

    /**
     * Builds up to four lines. For line1 12 Main St, no line2, city Springfield, postal code
     * 12345, state IL and country US, the result is 12 Main St, then Springfield, 12345, then IL -
     * US, each on its own line. The separators ", " and " - " appear only when both neighbouring
     * parts are present.
     */
    public CharSequence getAddressMultilineString(Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        if (!StringUtils.isEmpty(line1)) {
            ssb.append(line1).append("\n");
        }

        if (!StringUtils.isEmpty(line2)) {
            ssb.append(line2).append("\n");
        }


        // Marks where the city and postal line begins, so a newline is added only if that line
        // received any text.
        int lineStartIndex = ssb.length();

        if (!StringUtils.isEmpty(city)) {
            ssb.append(city)
                    .append(StringUtils.isEmpty(postalCode) ? "" : ", ");
        }

        if (!StringUtils.isEmpty(postalCode)) {
            ssb.append(postalCode);
        }

        if (ssb.length() > lineStartIndex) {
            ssb.append("\n");
        }


        if (!StringUtils.isEmpty(state)) {
            ssb.append(state)
                    .append(StringUtils.isEmpty(countryId) ? "" : " - ");
        }

        if (!StringUtils.isEmpty(countryId)) {
            ssb.append(countryId);
        }

        // When every field is empty, the localized not-available text is returned instead of an
        // empty string.
        return ssb.length() == 0 ? context.getString(R.string.NA) : ssb;
    }

    /**
     * Joins the non-empty parts with single spaces in the order lines, city, postal code, state,
     * country; the same example gives 12 Main St Springfield 12345 IL US.
     */
    public String getAddressString(Context context) {
        StringBuilder ssb = new StringBuilder();

        if (!StringUtils.isEmpty(line1)) {
            ssb.append(line1)
                    .append(" ");
        }

        if (!StringUtils.isEmpty(line2)) {
            ssb.append(line2)
                    .append(" ");
        }

        if (!StringUtils.isEmpty(city)) {
            ssb.append(city)
                    .append(" ");
        }

        if (!StringUtils.isEmpty(postalCode)) {
            ssb.append(postalCode)
                    .append(" ");
        }

        if (!StringUtils.isEmpty(state)) {
            ssb.append(state)
                    .append(" ");
        }

        if (!StringUtils.isEmpty(countryId)) {
            ssb.append(countryId);
        }

        String addressString = ssb.toString();

        return addressString.isEmpty() ? context.getString(R.string.NA) : addressString;
    }

    /**
     * Builds a header for one of several addresses. addrIndex is zero-based, so index 0 of 3 is
     * formatted as 1, while a count of exactly 1 uses the plain Address title with no number.
     */
    public CharSequence getAddressTitleMultilineString(int addrIndex, int addrCount, Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        if (addrCount == 1) {
            ssb.append(context.getString(R.string.Address));
        } else {
            ssb.append(context.getString(R.string.AddressIndex, (addrIndex + 1)));
        }

        ssb.append("\n");

        // start of the smaller label and type line
        int ls = ssb.length();

        if (!StringUtils.isEmpty(label)) {
            ssb.append(label);
        }

        // Always one of the string resources chosen in the static overload, so the bracketed type
        // normally follows. A missing label drops the leading space and gives the bracketed type
        // alone.
        String typeDesc = getTypeDisplayable(context);

        if (!StringUtils.isEmpty(typeDesc)) {
            ssb.append(StringUtils.isEmpty(label) ? "(" : " (")
                    .append(typeDesc)
                    .append(")");
        }

        // Shrinks only the label and type line to 75 percent; the title line before ls keeps its
        // full size.
        ssb.setSpan(new RelativeSizeSpan(0.75f), ls, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return ssb;
    }



    /**
     * Looks the code up as a region-only Locale and names it in the default locale's language. An
     * empty or unknown code yields no name and falls back to the default locale's own country.
     */
    public String getCountryName() {
        Locale loc = new Locale("", countryId);

        String name = loc.getDisplayCountry();

        return (name == null || name.isEmpty()) ? Locale.getDefault().getDisplayCountry() : name;
    }

    /**
     * Reverse lookup that compares the name exactly, case included, with each ISO country's name
     * in the default locale. The first match wins, and no match stores an empty code, so a name
     * given in another language clears the country.
     */
    public void setCountryName(String name) {
        String id = "";

        for (String c : Locale.getISOCountries()) {
            Locale loc = new Locale("", c);

            if (loc.getDisplayCountry().equals(name)) {
                id = c;
                break;
            }
        }

        countryId = id;
    }

    /**
     * Reverse of getTypeDisplayable using the same resources; text that matches none of them
     * leaves the type unchanged.
     */
    public void setTypeDisplayable(Context context, String name) {
        Resources res = context.getResources();

        if (name.equals(res.getString(R.string.AddressTypeHome))) {
            addressType = Address.AddressType._home_;
        } else if (name.equals(res.getString(R.string.AddressTypeWork))) {
            addressType = Address.AddressType._work_;
        } else if (name.equals(res.getString(R.string.AddressTypeDelivery))) {
            addressType = Address.AddressType._delivery_;
        } else if (name.equals(res.getString(R.string.AddressTypePickup))) {
            addressType = Address.AddressType._pickup_;
        } else if (name.equals(res.getString(R.string.AddressTypeOther))) {
            addressType = Address.AddressType._other_;
        }
    }

    public String getTypeDisplayable(Context context) {
        return getTypeDisplayable(context, addressType);
    }

    /**
     * Copies every field from the engine address. The plain getters return these values as given,
     * while the OrEmpty getters turn null into an empty string.
     */
    public BWAddress(Address address) {
        this.id = address.Id();

        this.label = address.Label();
        this.addressType = address.AddressType();

        this.countryId = address.CountryId();
        this.state = address.State();
        this.city = address.City();
        this.line1 = address.Line1();
        this.line2 = address.Line2();
        this.postalCode = address.PostalCode();

        this.lat = address.Lat();
        this.lng = address.Lng();

        this.orgId = address.OrgId();
        this.orgName = address.OrgName();
    }

    /**
     * Null and empty both become the empty string; any other text is returned as is.
     */
    public static String sanitizeEmpty(String obj) {
        return (obj == null || obj.isEmpty()) ? "" : obj;
    }


    public Address.AddressType getAddressType() {
        return addressType;
    }

    public String getCity() {
        return city;
    }

    public String getCityOrEmpty() {
        return sanitizeEmpty(city);
    }

    public String getCountryId() {
        return countryId;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getLabelOrEmpty() {
        return sanitizeEmpty(label);
    }

    public double getLat() {
        return lat;
    }

    public String getLine1() {
        return line1;
    }

    public String getLine1OrEmpty() {
        return sanitizeEmpty(line1);
    }

    public String getLine2() {
        return line2;
    }

    public String getLine2OrEmpty() {
        return sanitizeEmpty(line2);
    }

    public double getLng() {
        return lng;
    }

    public int getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getOrgNameOrEmpty() {
        return sanitizeEmpty(orgName);
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getPostalCodeOrEmpty() {
        return sanitizeEmpty(postalCode);
    }

    public String getState() {
        return state;
    }

    public String getStateOrEmpty() {
        return sanitizeEmpty(state);
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setState(String state) {
        this.state = state;
    }
}
