/*
 * Lists, for each organization whose client config enables VIN scanning, a section header, a VIN
 * editor and that organization's linked vehicles. Organizations come from the service at index 2
 * and the config from the one at index 23; both are cast to their types. List fragments are
 * tracked by organization id through weak references. When a VIN editor reports an update through
 * OrganizationListener, the matching list is refreshed if it still exists.
 */
package com.talvolia.activities;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;

import app.service.AccountManager;
import app.service.OrganizationService;
import app.service.ServiceFactory;
import app.ui.BaseFragmentActivity;
import app.ui2.HeaderFragment;
import views.SectionHeaderFragment;
import app.ui2.VehiclesListFragment;
import app.ui2.VinEditorFragment;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWClientConfig;
import com.talvolia.datamodel.BWOrganization;

import parcel.OrgParcelable;

import java.lang.ref.WeakReference;
import java.util.List;

public class AddVehicleActivity extends BaseFragmentActivity implements VinEditorFragment.OrganizationListener {

    /**
     * Maps organization id to that organization's vehicle list. The weak reference lets a
     * destroyed fragment be collected, in which case get() returns null.
     */
    public SparseArray<WeakReference<VehiclesListFragment>> vehicleFragments = new SparseArray<>();

    @Override
    public final void onContainerReady(ServiceFactory services) {
        OrganizationService orgSvc = (OrganizationService) services.getService(2);
        AccountManager acountManager = (AccountManager) services.getService(23);
        clearTopLayout();
        HeaderFragment title = HeaderFragment.newInstance(getString(R.string.Add_vehicle), true, 0);
        showHeaderFragment(title);

        clearScrollableLayout();
        // The config is fetched again for each organization. A null config hides every
        // organization.
        List<BWOrganization> organizations = orgSvc.getOrganizations();
        for (BWOrganization org : organizations) {
            int orgId = org.getId();
            BWClientConfig config = acountManager.getClientConfig();
            boolean vinScanEnabled = (config != null && config.showVinScan(orgId));
            if (vinScanEnabled) {
                Fragment sectionHeader = SectionHeaderFragment.newInstance(org.getName(), false);
                showInScrollable(sectionHeader);

                //VIN editor fragment
                VinEditorFragment vinEditor = new VinEditorFragment();
                Bundle vinArgs = new Bundle();
                // The editor and the list each get their own OrgParcelable under the same "keyOrg"
                // key.
                vinArgs.putParcelable("keyOrg", new OrgParcelable(org));
                vinEditor.setArguments(vinArgs);
                showInScrollable(vinEditor);

                //Linked vehicles fragment
                VehiclesListFragment vehicleList = new VehiclesListFragment();
                Bundle vehicleListArgs = new Bundle();
                vehicleListArgs.putParcelable("keyOrg", new OrgParcelable(org));
                vehicleList.setArguments(vehicleListArgs);
                // SparseArray.append is a fast path for ids in ascending order and falls back to
                // an ordinary put otherwise. A repeated id replaces the earlier entry.
                vehicleFragments.append(org.getId(), new WeakReference<>(vehicleList));
                showInScrollable(vehicleList);
            }
        }
        // Added after the loop whatever happened in it, so even with no qualifying organization
        // the list ends with one empty, titleless header.
        showInScrollable(SectionHeaderFragment.newInstance("", false));
    }

    @Override
    public final void onDataReady()
    {

    }

    /**
     * Closing the screen goes through onBackPressed, so the slide transition is applied here as
     * well.
     */
    @Override
    public final void onLayoutReady()
    {
        onBackPressed();
    }

    @Override
    public final void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    /**
     * The lookup uses the organization's id. The refresh only runs if the weakly held fragment has
     * not been collected.
     */
    @Override
    public final void onOrganizationUpdated(BWOrganization org) {
        int orgId = org.getId();
        VehiclesListFragment vehiclesList = vehicleFragments.get(org.getId()).get();
        if (vehiclesList != null) {
            vehiclesList.refreshVehicles();
        }
    }
}
