/*
 * Holds a person's identity fields and builds display strings from them. getNameString picks a
 * name by a fixed precedence, and each OrEmpty or OrNa getter replaces a null or empty field with
 * an empty string or a localized NA string.
 */
package com.talvolia.datamodel;

import android.content.Context;

import com.aware360.iDriveAware.R;
import com.mivaren.context.IdentityPersonal;

public class BWPersonalInfo {
    private String firstName;
    private int id;
    private String title;
    private String lastName;
    private String username;

    /**
     * Returns "first last" when both names are non-empty, the last name alone when only it is
     * present, and otherwise the username. So a non-empty first name with an empty last name
     * yields the username. Both names must be non-null, since isEmpty is called on them directly.
     * The context is not read.
     */
    public String getNameString(Context cont){
        if(!lastName.isEmpty()) {
            if(!firstName.isEmpty()) {
                return firstName + " " + lastName;
            }
            else {
                return lastName;
            }
        }
        else{
            // Returned as stored, so it can be null or empty; getUsernameOrNa always produces a
            // label.
            return username;
        }
    }

    public BWPersonalInfo(IdentityPersonal info) {
        firstName = info.FirstName();
        id = info.Id();
        title = info.Title();
        lastName = info.LastName();
        username = info.Username();
    }

    /**
     * The context is not read; null and empty both become "".
     */
    private String sanitizeEmpty(Context context, final String src) {
        return (src == null || src.isEmpty()) ? "" : src;
    }

    /**
     * Null and empty map to the same localized NA resource string.
     */
    private String sanitizeNa(Context context, final String src) {
        return (src == null || src.isEmpty()) ? context.getString(R.string.NA)
                                               : src;
    }

    public String getFirstNameOrEmpty(Context context) {
        return sanitizeEmpty(context, firstName);
    }
    public String getFirstNameOrNa(Context context) {
        return sanitizeNa(context, firstName);
    }
    public int getId() {
        return id;
    }
    public String getLastNameOrEmpty(Context context) {
        return sanitizeEmpty(context, lastName);
    }
    public String getLastNameOrNa(Context context) {
        return sanitizeNa(context, lastName);
    }
    public String getTitleOrEmpty(Context context) {
        return sanitizeEmpty(context, title);
    }
    public String getTitleOrNa(Context context) {
        return sanitizeNa(context, title);
    }
    public String getUsernameOrEmpty(Context context) {
        return sanitizeEmpty(context, username);
    }
    public String getUsernameOrNa(Context context) {
        return sanitizeNa(context, username);
    }
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
    public void setUsername(String username) {
        this.username = username;
    }
}
