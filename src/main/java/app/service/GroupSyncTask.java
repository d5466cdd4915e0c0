/*
 * Writes a fetched group list to the store in a background task. A first write transaction runs
 * GroupDeleteTask, then each group whose organization is found in the store is saved in its own
 * transaction, and the sync context's callback is told of success at the end.
 */
package app.service;

import app.core.Executors;
import com.talvolia.datamodel.BWGroup;
import com.talvolia.datamodel.BWOrganization;
import com.mivaren.context.Group;

import java.util.ArrayList;

public final class GroupSyncTask implements Executors.Task {
    public final OrganizationService.SyncContext parent;
    public final ArrayList groups;

    @Override
    public final void run() {
        GroupDeleteTask task = new GroupDeleteTask();
        parent.owner.store.writeTransaction(task);

        for (Group group : (ArrayList<Group>) this.groups) {
            BWOrganization org = parent.owner.store.getOrganization(group.OrgId());
            // A group whose organization is not stored is skipped without any error.
            if (org != null) {
                BWGroup saved = new BWGroup(group);
                saved.setBwOrganisation(org);

                GroupSaveTask saveTask = new GroupSaveTask(saved);
                parent.owner.store.writeTransaction(saveTask);
            }
        }

        if (parent.callback != null) {
            parent.callback.onSuccess();
        }
    }

    public GroupSyncTask(OrganizationService.SyncContext parent, ArrayList groups) {
        this.parent = parent;
        this.groups = groups;
    }
}
