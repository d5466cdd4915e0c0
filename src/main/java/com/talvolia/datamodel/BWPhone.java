/*
 * Holds one phone entry (number, label, primary flag and type) and converts types to and from
 * localized display strings. getTypeDisplayable maps a type to a string resource, and
 * setTypeDisplayable reverses that by comparing against each resource in turn.
 * getPhoneTitleMultilineString combines a numbered heading with a smaller line showing the label
 * and type. If two types share a display string, the first one checked in setTypeDisplayable wins.
 */
package com.talvolia.datamodel;

import app.util.StringUtils;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;

import com.aware360.iDriveAware.R;
import com.mivaren.context.Phone;

import java.util.ArrayList;

public class BWPhone {
    private String phone;
    private String label;
    private boolean primary;
    private Phone.PhoneType type;

    public static String getTypeDisplayable(Context cont, final Phone.PhoneType type) {
        // Main is the starting value, so main, and any type without a case below, resolves to the
        // main label.
        int id = R.string.PhoneTypeMain;
        switch(type) {
            case home:
                id = R.string.PhoneTypeHome;
                break;
            case homeFax:
                id = R.string.PhoneTypeHomeFax;
                break;
            case mobile:
                id = R.string.PhoneTypeMobile;
                break;
            case other:
                id = R.string.PhoneTypeOther;
                break;
            case pager:
                id = R.string.PhoneTypePager;
                break;
            case work:
                id = R.string.PhoneTypeWork;
                break;
            case workFax:
                id = R.string.PhoneTypeWorkFax;
                break;
        }
        return cont.getResources().getString(id);
    }

    /**
     * The list follows the enum's declaration order, so index i corresponds to
     * Phone.PhoneType.values()[i].
     */
    public static ArrayList<String> getAllTypesDisplayable(Context cont) {
        ArrayList<String> l = new ArrayList<>();
        for(Phone.PhoneType pt : Phone.PhoneType.values())
            l.add(getTypeDisplayable(cont, pt));
        return l;
    }

    public CharSequence getPhoneTitleMultilineString(int phoneIndex, int totalPhones, Context ctx) {
        SpannableStringBuilder s    = new SpannableStringBuilder();
        // A single phone gets the plain heading. Otherwise the zero-based index is shown
        // one-based, so phoneIndex 0 of 3 renders as 1.
        if(totalPhones == 1)
            s.append(ctx.getString(R.string.Phone));
        else
            s.append(ctx.getString(R.string.PhoneIndex, phoneIndex + 1));
        s.append("\n");
        // Marks where the second line starts, so the span below shrinks only that line.
        int sublineStartPos = s.length();
        if(!StringUtils.isEmpty(getLabel()))
            s.append(getLabel());
        String typeString = getTypeDisplayable(ctx);
        if(!StringUtils.isEmpty(typeString))
            s.append(StringUtils.isEmpty(getLabel()) ? "(" : " (").append(typeString).append(")");
        // Scales the second line to 75% of the heading size. If neither label nor type was
        // appended, the span covers an empty range.
        s.setSpan(new RelativeSizeSpan(0.75f), sublineStartPos, s.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return s;
    }

    /**
     * A blank entry starts with empty number and label, primary set, and type main.
     */
    public BWPhone() {
        phone = "";
        label = "";
        primary = true;
        type = Phone.PhoneType.main;
    }

    /**
     * If no resource matches, the type is left unchanged.
     */
    public void setTypeDisplayable(Context context, final String displayableName) {
        Resources res = context.getResources();
        if(displayableName.equals(res.getString(R.string.PhoneTypeMain)))
            type = Phone.PhoneType.main;
        else if(displayableName.equals(res.getString(R.string.PhoneTypeWorkFax)))
            type = Phone.PhoneType.workFax;
        else if(displayableName.equals(res.getString(R.string.PhoneTypeHome)))
            type = Phone.PhoneType.home;
        else if(displayableName.equals(res.getString(R.string.PhoneTypeMobile)))
            type = Phone.PhoneType.mobile;
        else if(displayableName.equals(res.getString(R.string.PhoneTypeOther)))
            type = Phone.PhoneType.other;
        else if(displayableName.equals(res.getString(R.string.PhoneTypePager)))
            type = Phone.PhoneType.pager;
        else if(displayableName.equals(res.getString(R.string.PhoneTypeWork)))
            type = Phone.PhoneType.work;
        else if(displayableName.equals(res.getString(R.string.PhoneTypeHomeFax)))
            type = Phone.PhoneType.homeFax;
    }

    public String getTypeDisplayable(Context context) {
        return BWPhone.getTypeDisplayable(context, type);
    }

    /**
     * Copies all four fields. Strings and the enum are immutable and the flag is primitive, so the
     * copy shares no mutable state with o.
     */
    public BWPhone(BWPhone o) {
        this.phone = o.phone;
        this.label = o.label;
        this.primary = o.primary;
        this.type = o.type;
    }

    public BWPhone(Phone phone) {
        this.phone = phone.Phone();
        this.label = phone.Label();
        this.primary = phone.IsPrimary();
        this.type = phone.PhoneType();
    }

    /**
     * The context is not read; null and empty both become "".
     */
    private String sanitizeEmpty(Context context, final String src) {
        return (src == null || src.isEmpty()) ? "" : src;
    }

    public String getLabel() {
        return label;
    }
    public String getLabelOrEmpty(Context context) {
        return sanitizeEmpty(context, label);
    }
    public String getPhone() {
        return phone;
    }
    public String getPhoneOrEmpty(Context context) {
        return sanitizeEmpty(context, phone);
    }
    public Phone.PhoneType getType() {
        return type;
    }
    public boolean isPrimary() {
        return primary;
    }
    public void setLabel(String l) {
        label = l;
    }
    public void setPrimary(boolean p) {
        primary = p;
    }
    public void setPhone(String phone){
        this.phone=phone;
    }
}
