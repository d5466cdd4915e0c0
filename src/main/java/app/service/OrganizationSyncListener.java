/*
 * Reconciles the service's cached organization list with a freshly fetched one. While holding the
 * list's monitor, it queues a delete for each cached organization whose id no longer appears, then
 * rebuilds the cache from the fetched items. Each rebuilt item is also saved through the store and
 * the list is sorted with COMPARATOR_ORG. The handler's callback is told only after the lock is
 * released.
 */
package app.service;

import com.talvolia.datamodel.BWOrganization;
import com.mivaren.context.Diag;
import com.mivaren.context.Organization;

import app.core.Executors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public final class OrganizationSyncListener implements Executors.Task {

    public final ArrayList fetched;

    public final OrganizationService.OrganizationsHandler source;

    public OrganizationSyncListener(OrganizationService.OrganizationsHandler handler, ArrayList arrayList) {

        this.source = handler;
        this.fetched = arrayList;
    }

    @Override
    public final void run() {
        boolean z;
        synchronized (this.source.service.organizations) {
            // Delete the stored organizations that are no longer returned
            for (BWOrganization bWOrganization : this.source.service.organizations) {
                // Linear scan of the fetched list for the same id; z ends true on the first match,
                // so the work grows with cached size times fetched size.
                Iterator iterator2 = this.fetched.iterator();
                while (true) {
                    if (!iterator2.hasNext()) {
                        z = false;
                        break;
                    } else if (((Organization) iterator2.next()).Id() == bWOrganization.getId()) {
                        z = true;
                        break;
                    }
                }
                if (!z) {
                    Diag.i("OrganizationService", "Delete Organization: " + bWOrganization.getId());
                    this.source.service.store.writeTransaction(new OrganizationDeleteTask(bWOrganization));
                }
            }
            // Cleared only after the delete pass, which iterates the old contents; rebuilding from
            // the fetched list then covers both kept and new organizations.
            this.source.service.organizations.clear();
            for (Organization organization : (ArrayList<Organization>) this.fetched) {
                BWOrganization bWOrganization2 = new BWOrganization(organization);
                this.source.service.store.writeTransaction(new OrganizationSaver(bWOrganization2));
                this.source.service.organizations.add(bWOrganization2);
            }
            // Sorting inside the lock means readers synchronizing on the same list never see it
            // unsorted.
            Collections.sort(this.source.service.organizations, BWOrganization.COMPARATOR_ORG);
        }

        // Called outside the synchronized block, so the callback does not run while holding the
        // organizations monitor.
        if (this.source.callback != null) {
            this.source.callback.onSuccess();
        }

    }
}
