package com.mivaren.context;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A person's identity with what the profile shows: phones, addresses, attached files, the job
 * title and external id per organization (OrgProfile) and the organizations' custom fields
 * (OrgField). A missing list reads as empty.
 */
public class IdentityHuman extends Identity {

    public IdentityHuman(String json) {
        super(json);
    }

    public IdentityHuman(JSONObject json) {
        super(json);
    }

    public ArrayList<Phone> Phones() {
        ArrayList<Phone> phones = new ArrayList<>();
        for (JSONObject o : Objects("phones", null)) {
            phones.add(new Phone(o));
        }
        return phones;
    }

    public ArrayList<Address> Addresses() {
        ArrayList<Address> addresses = new ArrayList<>();
        for (JSONObject o : Objects("addresses", null)) {
            addresses.add(new Address(o));
        }
        return addresses;
    }

    /** Elements wrap the attachment under "file", as in Job.Attachments(). */
    public ArrayList<Attachment> Attachments() {
        ArrayList<Attachment> files = new ArrayList<>();
        for (JSONObject o : Objects("files", "file")) {
            files.add(new Attachment(o));
        }
        return files;
    }

    public ArrayList<OrgProfile> OrgProfiles() {
        ArrayList<OrgProfile> profiles = new ArrayList<>();
        for (JSONObject o : Objects("orgProfiles", null)) {
            profiles.add(new OrgProfile(o));
        }
        return profiles;
    }

    /** Each field is built as the subclass of its type (OrgField.newInstance). */
    public ArrayList<OrgField> OrgFields() {
        ArrayList<OrgField> fields = new ArrayList<>();
        for (JSONObject o : Objects("orgFields", null)) {
            fields.add(OrgField.newInstance(o));
        }
        return fields;
    }
}
