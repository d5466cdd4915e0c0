/*
 * Holds a list of TwilioUser entries and derives their user ids, in list order.
 */
package com.talvolia.messaging.twilio;

import java.util.ArrayList;
import java.util.List;

public class TwilioUserBEO {
    private ArrayList<TwilioUser> contacts = new ArrayList<TwilioUser>();

    public List<String> getUserIds() {
        // Builds a new list on each call, with one id per contact.
        List<String> lst = new ArrayList<String>(contacts.size());
        for (TwilioUser user : contacts) {
            lst.add(user.getUserId());
        }
        return lst;
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    public ArrayList<TwilioUser> getResults() {
        return contacts;
    }

    public void setResults(ArrayList<TwilioUser> results) {
        this.contacts = results;
    }
}
