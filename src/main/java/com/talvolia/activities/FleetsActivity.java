/*
 * Lists the user's fleets, lets the user join one by group code, and lets them leave one after
 * confirming. onContainerReady builds the header and the optional join row, shows a loading
 * dialog, asks the organization service to refresh, then reads the stored fleets on a background
 * task whose result goes to runIfActive. Leaving and joining both use fleetController, show the
 * loading dialog while the call runs, and pass completion to callbacks built with this activity.
 */
package com.talvolia.activities;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWOrganization;
import com.mivaren.context.FleetManager;

import app.ui.BaseFragmentActivity;
import app.ui.FleetsResultCallback;
import app.ui.LeaveFleetCallback;

import app.service.OrganizationLoader;
import app.service.JoinGroupListener;
import app.service.DatabaseService;
import app.service.LeaveOrganizationTask;
import app.service.OrganizationService;
import app.service.ServiceFactory;
import app.service.AccountManager;

import app.ui2.HeaderFragment;
import fragments.SpacerFactory;
import app.ui2.GroupJoinFragment;

import app.core.Dialogs;
import app.core.Executors;
import app.core.OrganizationListener;
import app.core.TextResultListener;

import java.util.List;

public class FleetsActivity extends BaseFragmentActivity implements OrganizationListener, TextResultListener {

    /**
     * Set in onContainerReady; onOrganizationSelected and onText use it, so they rely on that
     * method having run first.
     */
    public OrganizationService fleetController;

    @Override
    public final void onDataReady() {

    }

    @Override
    public final void onContainerReady(ServiceFactory serviceFactory) {

        clearTopLayout();
        showHeaderFragment(HeaderFragment.newInstance(getResources().getString(R.string.fleets), true, 0));
        clearScrollableLayout();
        showInScrollable(SpacerFactory.newInstance());

        AccountManager accountManager = getNotificationService();
        // The join row and its spacer appear only when the account manager allows joining.
        if (accountManager.isJoinFleetShown()) {
            showInScrollable(new GroupJoinFragment());
            showInScrollable(SpacerFactory.newInstance());
        }

        showLoadingDialog();

        fleetController = (OrganizationService) serviceFactory.getService(2);

        // The stored fleets are shown whether the refresh succeeds or not
        fleetController.refreshOrganizations(new OrganizationService.ResultCallback() {

            @Override
            public final void onSuccess() {

                FetchFleetsTask fetchFleetsTask = new FetchFleetsTask();

                fetchFleetsTask.execute(serviceFactory);
            }

            @Override
            public final void onFailure(String message) {

                FetchFleetsTask fetchFleetsTask = new FetchFleetsTask();

                fetchFleetsTask.execute(serviceFactory);
            }
        });
    }

    @Override
    public final void onLayoutReady() {
        onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public final void onOrganizationSelected(final BWOrganization organization) {

        // Selecting a fleet only offers to leave it; "no" uses NoOpClickListener, which just
        // closes the dialog.
        Dialogs.showYesNoDialog(FleetsActivity.this, getResources().getString(R.string.please_confirm), getResources().getString(R.string.do_you_want_to_leave_fleet), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                showLoadingDialog();

                OrganizationService organizationService = fleetController;

                LeaveFleetCallback leaveFleetCallback = new LeaveFleetCallback(FleetsActivity.this);

                // The leave runs through Executors, off the UI thread, and its outcome goes to
                // LeaveFleetCallback.
                Executors.execute(new LeaveOrganizationTask(organizationService, organization, leaveFleetCallback));
            }
        }, new NoOpClickListener());
    }

    @Override
    public final void onText(String groupCode) {

        // An empty code is ignored; groupCode must not be null, since equals is called on it.
        if (!groupCode.equals("")) {

            AccountManager accountManager = (AccountManager) getServiceContainer().getService(23);

            showLoadingDialog();

            OrganizationService organizationService = fleetController;

            FleetsResultCallback fleetsResultCallback = new FleetsResultCallback(FleetsActivity.this);

            // JoinGroupListener gets the organization service and the callback that handles the
            // join result.
            FleetManager.JoinGroup(groupCode, new JoinGroupListener(organizationService, fleetsResultCallback));
        }
    }

    /**
     * Reads the stored organizations through the database service in the background, then on the
     * UI thread dismisses the loading dialog and hands the list to runIfActive.
     */
    public final class FetchFleetsTask extends AsyncTask<ServiceFactory, Integer, List<BWOrganization>> {
        public final FleetsActivity activity = FleetsActivity.this;

        @Override
        protected final List<BWOrganization> doInBackground(ServiceFactory... serviceFactories) {

            // Only the first ServiceFactory argument is used; both execute calls pass exactly one.
            DatabaseService databaseService = (DatabaseService) serviceFactories[0].getService(15);

            // The readTransaction result is cast to the list type without a check.
            return (List<BWOrganization>) databaseService.readTransaction(new OrganizationLoader());
        }

        @Override
        protected final void onPostExecute(List<BWOrganization> organizations) {

            dismissLoadingDialog();

            OrganizationListRunnable organizationListRunnable = new OrganizationListRunnable(this, organizations);

            FleetsActivity.this.runIfActive(organizationListRunnable);
        }
    }
}
