/*
 * Handles taps on child rows of the job filter's expandable list and changes the owner's filter to
 * match. It reads the tapped item and the group type, whose group id is used as an index into
 * FilterGroupType.values(). The update group sets one value. The hierarchy, priority, progress and
 * template groups toggle whether the value is in the filter's collection. After a change, every
 * item in that group gets its selected flag again from the filter, and notifyDataSetChanged
 * redraws the list. The owner's filter and filterAdapter are shared state and must be non-null
 * when a click arrives.
 */
package app.ui2;

import android.view.View;
import android.widget.ExpandableListView;

import com.talvolia.datamodel.BWJobTemplate;
import com.mivaren.context.Job;

import java.util.Iterator;

public final class JobFilterClickListener implements ExpandableListView.OnChildClickListener {
    @Override
    public final boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        JobFilterFragment.FilterItem item = (JobFilterFragment.FilterItem) owner.filterAdapter.getChild(groupPosition, childPosition);
        // The group id is cast to int and used as an ordinal: id 2 gives values()[2], and an id
        // outside the enum's range throws ArrayIndexOutOfBoundsException.
        JobFilterFragment.FilterGroupType groupType = JobFilterFragment.FilterGroupType.values()[(int) owner.filterAdapter.getGroupId(groupPosition)];

        switch (groupType) {
            case update:
                // item.id is taken as the ordinal of Job.Update, and setting it replaces any
                // earlier choice, so this group behaves as a single choice.
                Job.Update selectedUpdate = Job.Update.values()[item.id];
                owner.filter.setUpdate(selectedUpdate);
                // Flags are rebuilt from the stored value, not from the tap: if the stored ordinal
                // is 1, only items with id 1 end up selected.
                for (JobFilterFragment.FilterItem child : owner.filterAdapter
                        .findGroup(JobFilterFragment.FilterGroupType.update).items) {
                    child.selected = child.id == owner.filter.getUpdate().ordinal();
                }
                owner.filterAdapter.notifyDataSetChanged();
                break;
            case hierarchy:
                // Toggle: remove the hierarchy if present, otherwise add it
                boolean hierarchiesChanged = false;
                // The match is removed through the collection rather than the iterator, and the
                // loop breaks at once, so iteration never continues after the collection changes.
                Iterator<Job.Hierarchy> hierarchyIterator = owner.filter.getHierarchies().iterator();
                while (hierarchyIterator.hasNext()) {
                    Job.Hierarchy hierarchy = hierarchyIterator.next();
                    if (hierarchy.ordinal() == item.id) {
                        owner.filter.getHierarchies().remove(hierarchy);
                        hierarchiesChanged = true;
                        break;
                    }
                }
                // The add step runs only when nothing was removed. The constant whose ordinal
                // equals item.id is added, and an id that matches no constant leaves the flag
                // false, so nothing redraws.
                if (!hierarchiesChanged) {
                    for (Job.Hierarchy hierarchy : Job.Hierarchy.values()) {
                        if (hierarchy.ordinal() == item.id) {
                            owner.filter.getHierarchies().add(hierarchy);
                            hierarchiesChanged = true;
                            break;
                        }
                    }
                }
                if (hierarchiesChanged) {
                    // Each item is cleared and then marked if any hierarchy in the filter has its
                    // ordinal equal to the item id.
                    for (JobFilterFragment.FilterItem child : owner.filterAdapter
                            .findGroup(JobFilterFragment.FilterGroupType.hierarchy).items) {
                        child.selected = false;
                        for (Job.Hierarchy hierarchy : owner.filter.getHierarchies()) {
                            if (hierarchy.ordinal() == child.id) {
                                child.selected = true;
                                break;
                            }
                        }
                    }
                    owner.filterAdapter.notifyDataSetChanged();
                }
                break;
            case priority:
                // Toggle: remove the priority if present, otherwise add it
                boolean prioritiesChanged = false;
                // Priority uses the same remove-or-add toggle and flag rebuild as hierarchy, keyed
                // on Job.Priority ordinals.
                Iterator<Job.Priority> priorityIterator = owner.filter.getPriorities().iterator();
                while (priorityIterator.hasNext()) {
                    Job.Priority priority = priorityIterator.next();
                    if (priority.ordinal() == item.id) {
                        owner.filter.getPriorities().remove(priority);
                        prioritiesChanged = true;
                        break;
                    }
                }
                if (!prioritiesChanged) {
                    for (Job.Priority priority : Job.Priority.values()) {
                        if (priority.ordinal() == item.id) {
                            owner.filter.getPriorities().add(priority);
                            prioritiesChanged = true;
                            break;
                        }
                    }
                }
                if (prioritiesChanged) {
                    for (JobFilterFragment.FilterItem child : owner.filterAdapter
                            .findGroup(JobFilterFragment.FilterGroupType.priority).items) {
                        child.selected = false;
                        for (Job.Priority priority : owner.filter.getPriorities()) {
                            if (priority.ordinal() == child.id) {
                                child.selected = true;
                                break;
                            }
                        }
                    }
                    owner.filterAdapter.notifyDataSetChanged();
                }
                break;
            case progress:
                // Toggle: remove the progress if present, otherwise add it
                boolean progressesChanged = false;
                // Progress follows the same toggle pattern, keyed on Job.Progress ordinals.
                Iterator<Job.Progress> progressIterator = owner.filter.getProgresses().iterator();
                while (progressIterator.hasNext()) {
                    Job.Progress progress = progressIterator.next();
                    if (progress.ordinal() == item.id) {
                        owner.filter.getProgresses().remove(progress);
                        progressesChanged = true;
                        break;
                    }
                }
                if (!progressesChanged) {
                    for (Job.Progress progress : Job.Progress.values()) {
                        if (progress.ordinal() == item.id) {
                            owner.filter.getProgresses().add(progress);
                            progressesChanged = true;
                            break;
                        }
                    }
                }
                if (progressesChanged) {
                    for (JobFilterFragment.FilterItem child : owner.filterAdapter
                            .findGroup(JobFilterFragment.FilterGroupType.progress).items) {
                        child.selected = false;
                        for (Job.Progress progress : owner.filter.getProgresses()) {
                            if (progress.ordinal() == child.id) {
                                child.selected = true;
                                break;
                            }
                        }
                    }
                    owner.filterAdapter.notifyDataSetChanged();
                }
                break;
            case template:
                // Here item.id is a position in the cached template list. Templates are then
                // matched by getId(), not by object identity.
                BWJobTemplate template = owner.filter.getCachedTemplates().get(item.id);
                boolean templatesChanged = false;
                Iterator<BWJobTemplate> iterator = owner.filter.getTemplates().iterator();
                while (iterator.hasNext()) {
                    BWJobTemplate next = iterator.next();
                    if (next.getId() == template.getId()) {
                        owner.filter.getTemplates().remove(next);
                        templatesChanged = true;
                        break;
                    }
                }
                if (!templatesChanged) {
                    // The template that gets added is the cached entry with the same id, found by
                    // scanning the cached list.
                    for (BWJobTemplate next : owner.filter.getCachedTemplates()) {
                        if (next.getId() == template.getId()) {
                            owner.filter.getTemplates().add(next);
                            templatesChanged = true;
                            break;
                        }
                    }
                }
                if (templatesChanged) {
                    for (JobFilterFragment.FilterItem child : owner.filterAdapter
                            .findGroup(JobFilterFragment.FilterGroupType.template).items) {
                        child.selected = false;
                        for (BWJobTemplate next : owner.filter.getTemplates()) {
                            // Template items are matched by title against the item label, not by
                            // id, so each item whose label equals a selected template's title is
                            // marked.
                            if (next.getTitle().equals(child.label)) {
                                child.selected = true;
                                break;
                            }
                        }
                    }
                    owner.filterAdapter.notifyDataSetChanged();
                }
                break;
        }

        // Returning true tells ExpandableListView the child click was handled.
        return true;
    }

    public final JobFilterFragment owner;

    public JobFilterClickListener(JobFilterFragment owner) {
        this.owner = owner;
    }
}
