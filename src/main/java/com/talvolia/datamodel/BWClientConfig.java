/*
 * Turns the client config JSON into lookup sets once, at construction, and then answers each
 * feature question with a set membership test. The ids in the top-level list go into one global
 * set. Each org's ids go into its own set, keyed by org id. Most switches read only the global
 * set; showLeaveFleet, showSchedule and the org overload of showVinScan use the per-org lookup.
 * Nothing changes the sets after the constructor.
 */
package com.talvolia.datamodel;

import com.mivaren.context.ClientConfig;
import com.mivaren.context.ClientConfigEntry;
import com.mivaren.context.ClientConfigOrgEntry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The fleet's feature switches, read from the engine's client config JSON (as stored under
 * keyClientConfigs_v2): {"clientConfigs": [{"id": "showChat"}, ...], "orgs": [{"orgId": 7,
 * "clientConfigs": [...]}]}. A feature is on when its id (the name of the method that asks for it)
 * is listed; a per-organization check uses the org's own list, or the global list when the org
 * has none.
 */
public class BWClientConfig {
    /**
     * All ids in the top-level list. Duplicate ids collapse, so listing an id twice changes
     * nothing.
     */
    private final Set<String> ids = new HashSet<>();
    /**
     * Per-org sets keyed by org id. An org that is present with an empty list still gets an entry
     * here, so every per-org check for it is false instead of falling back to the global list.
     */
    private final Map<Integer, Set<String>> orgIds = new HashMap<>();

    public BWClientConfig(String json) {
        ClientConfig config = new ClientConfig(json);
        for (ClientConfigEntry e : config.clientConfigEntries()) {
            ids.add(e.getId());
        }
        for (ClientConfigOrgEntry org : config.clientConfigOrgEntries()) {
            Set<String> set = new HashSet<>();
            for (ClientConfigEntry e : org.clientConfigEntries()) {
                set.add(e.getId());
            }
            // If the same org id appears twice, the later entry replaces the earlier set instead
            // of merging with it.
            orgIds.put(org.getOrgId(), set);
        }
    }

    /**
     * Ignores the org lists: an id listed only under some org reads as off here.
     */
    private boolean has(String id) {
        return ids.contains(id);
    }

    private boolean has(int orgId, String id) {
        Set<String> set = orgIds.get(orgId);
        // Example: with global {showSchedule} and org 7 listed with an empty list, showSchedule(7)
        // is false, while showSchedule(8) is true because org 8 has no entry.
        return set != null ? set.contains(id) : ids.contains(id);
    }

    /**
     * Each string must match the JSON id exactly, case included; a misspelled id reads as off and
     * raises no error.
     */
    public boolean allowAccountEditing() { return has("allowAccountEditing"); }
    public boolean allowOffDutyTracking() { return has("allowOffDutyTracking"); }
    public boolean allowProfileEditing() { return has("allowProfileEditing"); }
    public boolean showAnnouncements() { return has("showAnnouncements"); }
    public boolean showChat() { return has("showChat"); }
    public boolean showCoach() { return has("showCoach"); }
    public boolean showContact() { return has("showContact"); }
    public boolean showFeed() { return has("showFeed"); }
    public boolean showJobs() { return has("showJobs"); }
    public boolean showJoinFleet() { return has("showJoinFleet"); }
    public boolean showJourneys() { return has("showJourneys"); }
    public boolean showLeaveFleet(int orgId) { return has(orgId, "showLeaveFleet"); }
    public boolean showLogout() { return has("showLogout"); }
    public boolean showPanicButton() { return has("showPanicButton"); }
    public boolean showPassengerButton() { return has("showPassengerButton"); }
    public boolean showRateApp() { return has("showRateApp"); }
    public boolean showSchedule(int orgId) { return has(orgId, "showSchedule"); }
    public boolean showSchedules() { return has("showSchedules"); }
    public boolean showScores() { return has("showScores"); }
    public boolean showShareApp() { return has("showShareApp"); }
    public boolean showStatus() { return has("showStatus"); }
    public boolean showStatusMileage() { return has("showStatusMileage"); }
    public boolean showStatusPanic() { return has("showStatusPanic"); }
    public boolean showTripDetail() { return has("showTripDetail"); }
    public boolean showTripEvents() { return has("showTripEvents"); }
    public boolean showTripRecordingSettings() { return has("showTripRecordingSettings"); }
    public boolean showTripScore() { return has("showTripScore"); }
    public boolean showTrips() { return has("showTrips"); }
    public boolean showVinScan() { return has("showVinScan"); }
    /**
     * This can disagree with showVinScan(): if org 7 lists the id but the global list does not,
     * this returns true and the plain one returns false.
     */
    public boolean showVinScan(int orgId) { return has(orgId, "showVinScan"); }
}
