/*
 * Fills the fleets screen's scrollable area with the result of a fleet fetch. For each
 * organization in the list it appends a details fragment carrying the organization as a
 * parcelable, followed by a footer fragment. A null or empty list instead appends a single
 * placeholder card with the no-fleet message.
 */
package com.talvolia.activities;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import app.ui2.OrgDetailsFragment;
import fragments.OrgFooterFragment;
import app.ui2.TripCardPlaceholderFragment;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWOrganization;

import parcel.OrgParcelable;

import java.util.Iterator;
import java.util.List;

public final class OrganizationListRunnable implements Runnable {

    public final FleetsActivity.FetchFleetsTask owner;
    /**
     * Raw list whose elements are cast to BWOrganization in run; null entries are tolerated.
     */
    public final List organizations;

    public OrganizationListRunnable(FleetsActivity.FetchFleetsTask owner, List organizations) {
        this.owner = owner;
        this.organizations = organizations;
    }

    @Override
    public final void run() {
        if (organizations != null && !organizations.isEmpty()) {
            Iterator iterator = organizations.iterator();
            while (iterator.hasNext()) {
                BWOrganization bwOrganization = (BWOrganization) iterator.next();
                Fragment fragment = new OrgDetailsFragment();
                Bundle bundle = new Bundle();
                // A null entry still adds a details fragment and a footer, but its bundle has no
                // keyOrg entry.
                if (bwOrganization != null) {
                    Parcelable organizationParcelable = new OrgParcelable(bwOrganization);
                    bundle.putParcelable("keyOrg", organizationParcelable);
                }
                fragment.setArguments(bundle);
                this.owner.activity.showInScrollable(fragment);
                Fragment footerFragment = OrgFooterFragment.newInstance();
                this.owner.activity.showInScrollable(footerFragment);
            }
            // Returning here keeps the placeholder card from also being added after a non-empty
            // list.
            return;
        }
        String noOrganizationsMessage = owner.activity.getResources().getString(R.string.no_part_of_fleet_msg);
        Fragment cardFragment = new TripCardPlaceholderFragment();
        Bundle bundle = new Bundle();
        bundle.putString("keyLineOneText", noOrganizationsMessage);
        cardFragment.setArguments(bundle);
        this.owner.activity.showInScrollable(cardFragment);
    }
}
