/*
 * Holds an organization's id, name and contact details and converts back to the context-layer
 * Organization. It also supplies a comparator that sorts by name.
 */
package com.talvolia.datamodel;

import com.mivaren.context.Organization;

import java.util.Comparator;

public class BWOrganization {
    public static final Comparator<BWOrganization> COMPARATOR_ORG = new Comparator<BWOrganization>() {
        @Override
        public int compare(BWOrganization o1, BWOrganization o2) {
            // Uses String.compareTo, so the ordering is case-sensitive and both names must be
            // non-null.
            return o1.getName().compareTo(o2.getName());
        }
    };

    /**
     * Sentinel compared against each incoming contact field.
     */
    private static String nullStr = "null";
    private int id;
    private String name;
    private String contactName;
    private String contactPhone;
    private String contactEmail;

    public BWOrganization(int id, String name, String contactName, String contactPhone, String contactEmail) {
        this.id = id;
        this.name = name;
        this.contactName = contactName;
        this.contactPhone = contactPhone;
        this.contactEmail = contactEmail;
    }

    /**
     * Each contact getter must return non-null, since equals is called on its result. The other
     * constructor stores its values as given, with no such mapping.
     */
    public BWOrganization(Organization org) {
        id = org.Id();
        name = org.Name();
        // The literal string "null" is treated as a missing contact value.
        contactName = org.ContactName().equals(nullStr) ? null : org.ContactName();
        contactPhone = org.ContactPhone().equals(nullStr) ? null : org.ContactPhone();
        contactEmail = org.ContactEmail().equals(nullStr) ? null : org.ContactEmail();
    }

    public String getContactEmail() {
        return contactEmail;
    }
    public String getContactName() {
        return contactName;
    }
    public String getContactPhone() {
        return contactPhone;
    }
    public int getId() {
        return id;
    }
    public String getName() {
        return name;
    }

    public Organization organization() {
        // Contacts mapped to null on input are passed back as null, not as the string "null".
        return new Organization(id, name, contactName, contactPhone, contactEmail);
    }
}
