/*
 * Holds a user's profile within one organization. It offers two display forms for the external id
 * and job title, substituting either an empty string or a localized NA string when the value is
 * null or empty.
 */
package com.talvolia.datamodel;

import android.content.Context;

import com.aware360.iDriveAware.R;
import com.mivaren.context.OrgProfile;

public class BWOrgProfile {
    private int orgId;
    private String orgName;
    private String externalId;
    private String jobTitle;

    /**
     * Only the organization id is set here; the other strings stay null. The OrEmpty and OrNa
     * getters absorb that, but getOrgName returns null.
     */
    public BWOrgProfile(int orgId) {
        this.orgId = orgId;
    }

    public BWOrgProfile(OrgProfile orgProfile) {
        orgId = orgProfile.OrgId();
        orgName = orgProfile.OrgName();
        externalId = orgProfile.ExternalId();
        jobTitle = orgProfile.JobTitle();
    }

    /**
     * The context is not read here; null and empty both become "".
     */
    private String sanitizeEmpty(Context context, final String src) {
        return (src == null || src.isEmpty()) ? "" : src;
    }

    private String sanitizeNa(Context context, final String src) {
        return (src == null || src.isEmpty()) ? context.getString(R.string.NA)
                                               : src;
    }

    public String getExternalIdOrEmpty(Context context) {
        return sanitizeEmpty(context, externalId);
    }
    public String getExternalIdOrNa(Context context) {
        return sanitizeNa(context, externalId);
    }
    public String getJobTitleOrEmpty(Context context) {
        return sanitizeEmpty(context, jobTitle);
    }
    public String getJobTitleOrNa(Context context) {
        return sanitizeNa(context, jobTitle);
    }
    public int getOrgId() {
        return orgId;
    }
    public String getOrgName() {
        return orgName;
    }
    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }
}
