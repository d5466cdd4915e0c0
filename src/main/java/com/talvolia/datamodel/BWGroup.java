package com.talvolia.datamodel;

import com.mivaren.context.Group;

/**
 * A team inside an organization, stored in groupTable with its organization's name and contact
 * details.
 */
public class BWGroup {
    private int id;
    private int orgId;
    private String name;
    private String organization;
    private String contactName;
    private String contactPhone;
    private String contactEmail;

    /**
     * A row of groupTable, in column order.
     */
    public BWGroup(int id, int orgId, String name, String organization, String contactName, String contactPhone, String contactEmail) {
        this.id = id;
        this.orgId = orgId;
        this.name = name;
        this.organization = organization;
        this.contactName = contactName;
        this.contactPhone = contactPhone;
        this.contactEmail = contactEmail;
    }

    /**
     * The contact details are filled by setBwOrganisation.
     */
    public BWGroup(Group group) {
        id = group.Id();
        orgId = group.OrgId();
        name = group.Name();
        organization = group.Organization();
    }

    /**
     * Takes the organization's name and contact details; the group has none of its own.
     */
    public void setBwOrganisation(BWOrganization org) {
        organization = org.getName();
        contactName = org.getContactName();
        contactPhone = org.getContactPhone();
        contactEmail = org.getContactEmail();
    }

    public int getId() {
        return id;
    }

    public int getOrgId() {
        return orgId;
    }

    public String getName() {
        return name;
    }

    public String getOrganization() {
        return organization;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public String getContactEmail() {
        return contactEmail;
    }
}
