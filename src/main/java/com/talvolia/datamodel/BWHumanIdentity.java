package com.talvolia.datamodel;

import com.mivaren.context.Address;
import com.mivaren.context.Attachment;
import com.mivaren.context.IdentityHuman;
import com.mivaren.context.OrgField;
import com.mivaren.context.OrgProfile;
import com.mivaren.context.Phone;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A person known to the fleet (assignee, customer, creator, dispatcher, or the user's own
 * profile), copied from the engine's IdentityHuman. Phones, addresses and attachments are edited
 * here as the screens change them; the org profiles and org fields are kept per organization.
 */
public class BWHumanIdentity {
    private int id;
    private List<String> privateKeys;
    private List<BWPhone> phones;
    private List<BWAddress> addresses;
    private List<BWAttachment> attachments;
    private List<BWOrgProfile> profiles;
    private List<BWOrgField> fields;

    public BWHumanIdentity(IdentityHuman identity) {
        id = identity.Id();
        privateKeys = new ArrayList<>(identity.PrivateKeys());
        phones = new ArrayList<>();
        for (Phone p : identity.Phones()) {
            phones.add(new BWPhone(p));
        }
        addresses = new ArrayList<>();
        for (Address a : identity.Addresses()) {
            addresses.add(new BWAddress(a));
        }
        attachments = new ArrayList<>();
        for (Attachment a : identity.Attachments()) {
            attachments.add(new BWAttachment(a));
        }
        profiles = new ArrayList<>();
        for (OrgProfile p : identity.OrgProfiles()) {
            profiles.add(new BWOrgProfile(p));
        }
        fields = new ArrayList<>();
        for (OrgField f : identity.OrgFields()) {
            fields.add(BWOrgField.newInstance(f));
        }
    }

    public int getId() {
        return id;
    }

    /**
     * The keys of the personal info fields this identity lets the user read.
     */
    public List<String> getPrivateKeys() {
        return privateKeys;
    }

    public List<BWPhone> getPhones() {
        return phones;
    }

    public void addPhone(BWPhone phone) {
        phones.add(phone);
    }

    /**
     * The phone comes back from the edit screen as a copy, so it is matched by its content.
     */
    public void deletePhone(BWPhone phone) {
        for (Iterator<BWPhone> it = phones.iterator(); it.hasNext(); ) {
            BWPhone p = it.next();
            if (equal(p.getPhone(), phone.getPhone()) && equal(p.getLabel(), phone.getLabel())
                    && p.getType() == phone.getType()) {
                it.remove();
                return;
            }
        }
    }

    public List<BWAddress> getAddresses() {
        return addresses;
    }

    public void addAddress(BWAddress address) {
        addresses.add(address);
    }

    /**
     * The address comes back from the edit screen as a copy, so it is matched by its id.
     */
    public void deleteAddress(BWAddress address) {
        for (Iterator<BWAddress> it = addresses.iterator(); it.hasNext(); ) {
            if (it.next().getId() == address.getId()) {
                it.remove();
                return;
            }
        }
    }

    public List<BWAttachment> getAttachments() {
        return attachments;
    }

    public void addAttachment(BWAttachment attachment) {
        attachments.add(attachment);
    }

    public void removeAttachment(int attachmentId) {
        for (Iterator<BWAttachment> it = attachments.iterator(); it.hasNext(); ) {
            if (it.next().getId() == attachmentId) {
                it.remove();
            }
        }
    }

    /**
     * The org fields that belong to one organization, in their stored order.
     */
    public List<BWOrgField> getFields(int orgId) {
        List<BWOrgField> result = new ArrayList<>();
        for (BWOrgField f : fields) {
            if (f.getOrgId() == orgId) {
                result.add(f);
            }
        }
        return result;
    }

    /**
     * The profile kept for the organization, or an empty one (only the org id set) when there is
     * none yet.
     */
    public BWOrgProfile getProfile(int orgId) {
        for (BWOrgProfile p : profiles) {
            if (p.getOrgId() == orgId) {
                return p;
            }
        }
        return new BWOrgProfile(orgId);
    }

    /**
     * Sets the job title of the organization's profile, adding the profile if it is new.
     */
    public void setJobTitle(int orgId, String jobTitle) {
        BWOrgProfile profile = getProfile(orgId);
        if (!profiles.contains(profile)) {
            profiles.add(profile);
        }
        profile.setJobTitle(jobTitle);
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
