/*
 * Builds and compares one organization's schedule stored as JSON. The constructor fills org id,
 * label, active flag, creation time, time zone and a random id. Entries(list) serializes
 * ScheduleEntry objects into the scheduleEntries array, and Entries() rebuilds fresh ScheduleEntry
 * objects from that array on every call. equals compares label, active flag, time zone and the
 * entries as an unordered collection.
 */
package com.mivaren.context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class Schedule extends CkBase
{
    private static final String TAG = "Schedule";

    private Schedule(String json) { super(json); }

    public Schedule(int orgId, String label, boolean active, TimeZone timeZone)
    {
        super();
        try {
            jsonObj.put("orgId", orgId);
            jsonObj.put("label", label);
            jsonObj.put("isActive", active);
            // Creation time in epoch milliseconds. Two schedules built from the same arguments
            // differ here, but equals does not look at it.
            jsonObj.put("time", System.currentTimeMillis());
            SetTimezone("timeZone", timeZone);
            // Each new schedule gets a fresh random UUID under id, which equals also ignores.
            SetUuid("id", UUID.randomUUID());
        }
        catch (JSONException e) {
            Diag.w(TAG, "Exception in ctor", e);
        }
    }

    /** Returns the organization id that this Schedule applies to */
    public int OrgId() { return jsonObj.optInt("orgId", 0); }

    /** Returns the timezone for Schedule evaluation */
    public TimeZone TimeZone() { return GetTimezone("timeZone", 0); }

    /** Returns the Label of a Schedule */
    public String Label() { return jsonObj.optString("label", ""); }

    /** Returns true if this schedule is active */
    public boolean Active() { return jsonObj.optBoolean("isActive", false); }

    /** Sets the list of ScheduleEntries */
    public void Entries(ArrayList<ScheduleEntry> aEntries)
    {
        // Replaces any earlier scheduleEntries array rather than appending, and an empty list
        // stores an empty array. aEntries must not be null, or the loop throws.
        JSONArray jsonArray = new JSONArray();
        for (ScheduleEntry entry : aEntries)
            jsonArray.put(entry.ToJson());
        try {
            jsonObj.put("scheduleEntries", jsonArray);
        }
        catch (JSONException e) {
            Diag.w(TAG, "Exception setting schedule entries", e);
        }
    }

    /** Returns the ArrayList of ScheduleEntries */
    public ArrayList<ScheduleEntry> Entries()
    {
        // Returns new objects on every call, so edits to them are not stored until passed back
        // through Entries(list). If the array is missing or an element is not an object, the
        // exception is logged and the entries read so far are returned, possibly none.
        ArrayList<ScheduleEntry> list = new ArrayList<>();
        try {
            JSONArray entriesArray = jsonObj.getJSONArray("scheduleEntries");
            int len = entriesArray.length();
            for (int i = 0; i < len; i++)
                list.add(new ScheduleEntry(entriesArray.getJSONObject(i)));
        }
        catch (JSONException e) {
            Diag.w(TAG, "Exception getting schedule entries", e);
        }
        return list;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Schedule schedule = (Schedule) o;
        // OrgId, creation time and id are not compared, so schedules for different organizations
        // can be equal.
        if (!Label().equals(schedule.Label())) return false;
        if (Active() != schedule.Active()) return false;
        if (!TimeZone().equals(schedule.TimeZone())) return false;
        // The order of entries does not matter; EntriesEqual matches them as a multiset.
        if (!EntriesEqual(schedule.Entries())) return false;

        return true;
    }

    /**
     * Each entry of this schedule must use up one equal, still unmatched entry of the other list.
     * Example: [M 09-17, M 09-17] against [M 09-17, TU 09-17] has equal sizes. The first M removes
     * the other's M, the second M finds only TU, so the result is false.
     */
    private boolean EntriesEqual(ArrayList<ScheduleEntry> anotherList)
    {
        boolean eq = true;
        ArrayList<ScheduleEntry> myList = Entries();
        if (anotherList.size() != myList.size()) {
            eq = false;
        }
        else {
            // Cloning keeps the removals away from the caller's list, while myList is already a
            // fresh copy built by Entries().
            ArrayList<ScheduleEntry> al2 = (ArrayList) anotherList.clone();
            // matched entries are removed from both lists; both must end up empty
            Iterator<ScheduleEntry> iterator = myList.iterator();
            while (iterator.hasNext()) {
                ScheduleEntry scheduleEntry = iterator.next();
                boolean found = false;
                for (ScheduleEntry entry : al2) {
                    if (scheduleEntry.equals(entry)) {
                        found = true;
                        // break follows right after the removal, so the for-each iterator over al2
                        // never advances past the change and cannot throw
                        // ConcurrentModificationException.
                        al2.remove(entry);
                        break;
                    }
                }
                if (!found) {
                    eq = false;
                    break;
                }
                // Removing through the iterator is the only way to shrink myList during this loop
                // without failing.
                iterator.remove();
            }
            // When sizes match and every entry matched, both lists are empty here.
            if (al2.size() != 0 || myList.size() != 0)
                eq = false;
        }
        return eq;
    }

    @Override
    public String toString()
    {
        // Multi-line debug text that lists each entry through ScheduleEntry.toString; it omits the
        // id and the creation time.
        StringBuilder sb = new StringBuilder();
        sb.append(" Schedule{ ").append('\n');
        sb.append(" OrgId: ").append(OrgId()).append('\n');
        sb.append(" Label: ").append(Label()).append('\n');
        sb.append(" Active: ").append(Active()).append('\n');
        sb.append(" TimeZone ").append(TimeZone().toString()).append('\n');
        sb.append(" Entries [").append('\n');
        ArrayList entries = Entries();
        for (Object entry : entries) {
            sb.append("         ").append(entry.toString()).append('\n');
        }
        sb.append(" ]").append('\n');
        sb.append("}");
        return sb.toString();
    }
}
