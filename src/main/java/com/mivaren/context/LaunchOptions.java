package com.mivaren.context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builder for the launch JSON; each setter returns this so calls can be chained, and
 * JSONExceptions are swallowed, so a failed setter is silently skipped.
 */
public class LaunchOptions extends CkBase {

    public LaunchOptions() {
    }

    /**
     * @param externalId the external ID stored in the user's profile
     */
    public LaunchOptions setExternalId(String externalId) {
        try {
            // "profile" is created on first use and shared by all profile setters; later calls
            // overwrite only their own key.
            if (!jsonObj.has("profile")) {
                jsonObj.put("profile", new JSONObject());
            }

            // If "profile" already holds a non-object, this throws and the value is dropped.
            jsonObj.getJSONObject("profile").put("externalId", externalId);

        } catch (JSONException e) {
        }

        return this;
    }

    /**
     * @param firstName the first name stored in the user's profile
     */
    public LaunchOptions setFirstName(String firstName) {
        try {
            if (!jsonObj.has("profile")) {
                jsonObj.put("profile", new JSONObject());
            }

            jsonObj.getJSONObject("profile").put("firstName", firstName);

        } catch (JSONException e) {
        }

        return this;
    }

    /**
     * @param lastName the last name stored in the user's profile
     */
    public LaunchOptions setLastName(String lastName) {
        try {
            if (!jsonObj.has("profile")) {
                jsonObj.put("profile", new JSONObject());
            }

            jsonObj.getJSONObject("profile").put("lastName", lastName);

        } catch (JSONException e) {
        }

        return this;
    }

    /**
     * @param title the title stored in the user's profile
     */
    public LaunchOptions setTitle(String title) {
        try {
            if (!jsonObj.has("profile")) {
                jsonObj.put("profile", new JSONObject());
            }

            jsonObj.getJSONObject("profile").put("title", title);

        } catch (JSONException e) {
        }

        return this;
    }

    /**
     * @param organizationId The ID of the organization where the group IDs belong
     * @param groupIds An array of IDs of the groups
     */
    public LaunchOptions addGroupIds(int organizationId, Integer[] groupIds) {
        try {
            // Each call appends one {orgId, ids} entry; repeating an organization adds a second
            // entry rather than merging.
            if (!jsonObj.has("groupIds")) {
                jsonObj.put("groupIds", new JSONArray());
            }

            JSONObject groupViewpoint = new JSONObject();
            groupViewpoint.put("orgId", organizationId);

            JSONArray groupsArray = new JSONArray();
            // groupIds and its elements must be non-null: iterating or unboxing null throws
            // NullPointerException, which the JSONException handler does not catch.
            for (int groupId: groupIds) {
                groupsArray.put(groupId);
            }
            groupViewpoint.put("ids", groupsArray);

            jsonObj.getJSONArray("groupIds").put(groupViewpoint);

        } catch (JSONException e) {
        }

        return this;
    }

    /**
     * @param organizationId The ID of the organization where the external IDs belong
     * @param extGroupIds An array of external IDs of the groups
     */
    public LaunchOptions addGroupExternalIds(int organizationId, String[] extGroupIds) {
        try {
            if (!jsonObj.has("groupExternalIds")) {
                jsonObj.put("groupExternalIds", new JSONArray());
            }

            JSONObject extGroupViewpoint = new JSONObject();
            extGroupViewpoint.put("orgId", organizationId);

            JSONArray extGroupsArray = new JSONArray();
            // extGroupIds must be non-null; a null array throws NullPointerException, which is not
            // caught here.
            for (String extGroupId: extGroupIds) {
                extGroupsArray.put(extGroupId);
            }
            extGroupViewpoint.put("ids", extGroupsArray);

            jsonObj.getJSONArray("groupExternalIds").put(extGroupViewpoint);

        } catch (JSONException e) {
        }

        return this;
    }

    /**
     * @param organizationId The ID of the organization where the tokens belong
     * @param apnsTokens An array of group tokens
     */
    public LaunchOptions addGroupTokens(int organizationId, String[] apnsTokens) {
        try {
            if (!jsonObj.has("groupTokens")) {
                jsonObj.put("groupTokens", new JSONArray());
            }

            JSONObject tokenGroupViewpoint = new JSONObject();
            tokenGroupViewpoint.put("orgId", organizationId);

            JSONArray tokenGroupsArray = new JSONArray();
            // Same {orgId, ids} shape and append rule as addGroupIds, under "groupTokens".
            for (String apnsToken: apnsTokens) {
                tokenGroupsArray.put(apnsToken);
            }
            tokenGroupViewpoint.put("ids", tokenGroupsArray);

            jsonObj.getJSONArray("groupTokens").put(tokenGroupViewpoint);

        } catch (JSONException e) {
        }

        return this;
    }

    /**
     * @return A well formed JSON string encoding the launch options
     */
    public String jsonString() {
        return jsonObj.toString();
    }

}
