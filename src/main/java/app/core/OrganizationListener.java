/*
 * One-method callback that receives a BWOrganization.
 */
package app.core;

import com.talvolia.datamodel.BWOrganization;

public interface OrganizationListener {
    void onOrganizationSelected(BWOrganization organization);
}
