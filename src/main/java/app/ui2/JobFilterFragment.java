/*
 * Lets the user edit a job filter as an expandable list with one group per criterion: update
 * progress, hierarchy, priority, progress, and job templates when the filter has cached ones.
 * setupViews builds a BWJobFilter from the job service's current filter and creates each group's
 * FilterItems, reading their checked states from that filter. FilterAdapter then binds the groups
 * to the list view. Child clicks go to JobFilterClickListener, which receives the fragment and so
 * can reach its filter and adapter. The order in which groups are added fixes their positions, and
 * the expandGroup calls rely on that order.
 */
package app.ui2;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.TypefaceCache;
import app.service.ServiceFactory;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobFilter;
import com.talvolia.datamodel.BWJobTemplate;
import com.mivaren.context.Job;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JobFilterFragment extends BaseFragment
{
    public FilterAdapter filterAdapter;
    public ExpandableListView filterList;

    /**
     * Built in setupViews from the service's filter; every item's checked state is read from this
     * object.
     */
    public BWJobFilter filter;

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
    }

    @Override
    public final void setupViews(final ServiceFactory serviceFactory, final View view) {
        this.filter = new BWJobFilter(this.getJobService().getFilter());
        this.filterList = (ExpandableListView)view.findViewById(R.id.list_view_filter);
        final Resources resources = this.getResources();
        final ArrayList<FilterGroup> list = new ArrayList<FilterGroup>();
        final FilterGroupType update = FilterGroupType.update;
        final String string = resources.getString(R.string.update_progress);
        final ArrayList<FilterItem> list2 = new ArrayList<FilterItem>();
        // Update is single-choice here: an item is checked only when it equals the filter's one
        // update value, while the other groups test membership in a collection. Enum items use
        // their ordinal as the item id.
        for (final Job.Update update2 : Job.Update.values()) {
            list2.add(new FilterItem(update2.ordinal(), BWJob.getUpdateString(this.getContext(), update2), this.filter.getUpdate() == update2));
        }
        list.add(new FilterGroup(update, string, list2));
        final FilterGroupType hierarchy = FilterGroupType.hierarchy;
        final String string2 = resources.getString(R.string.hierarchy);
        final ArrayList<FilterItem> list3 = new ArrayList<FilterItem>();
        for (final Job.Hierarchy hierarchy2 : Job.Hierarchy.values()) {
            list3.add(new FilterItem(hierarchy2.ordinal(), BWJob.getHierarchyString(this.getContext(), hierarchy2), this.filter.getHierarchies().contains(hierarchy2)));
        }
        list.add(new FilterGroup(hierarchy, string2, list3));
        final FilterGroupType priority = FilterGroupType.priority;
        final String string3 = resources.getString(R.string.priority);
        final ArrayList<FilterItem> list4 = new ArrayList<FilterItem>();
        for (final Job.Priority priority2 : Job.Priority.values()) {
            list4.add(new FilterItem(priority2.ordinal(), BWJob.getPriorityString(this.getContext(), priority2), this.filter.getPriorities().contains(priority2)));
        }
        list.add(new FilterGroup(priority, string3, list4));
        final FilterGroupType progress = FilterGroupType.progress;
        final String string4 = resources.getString(R.string.progress);
        final ArrayList<FilterItem> list5 = new ArrayList<FilterItem>();
        for (final Job.Progress progress2 : Job.Progress.values()) {
            list5.add(new FilterItem(progress2.ordinal(), BWJob.getProgressString(this.getContext(), progress2), this.filter.getProgresses().contains(progress2)));
        }
        list.add(new FilterGroup(progress, string4, list5));
        // The template group is added only when cached templates exist; otherwise the list has
        // four groups and position 4 must not be expanded.
        final boolean empty = this.filter.getCachedTemplates().isEmpty();
        final boolean hasTemplates = !empty;
        if (hasTemplates) {
            final FilterGroupType template = FilterGroupType.template;
            final String string5 = resources.getString(R.string.template);
            final ArrayList<FilterItem> list6 = new ArrayList<FilterItem>();
            // Template items use their position in the cached list as their id, not the template's
            // own id; for example, the third cached template gets id 2.
            int index = 0;
            for (final BWJobTemplate bwJobTemplate : this.filter.getCachedTemplates()) {
                // A cached template is checked when the filter already holds one with the same id
                final Iterator<BWJobTemplate> iterator = this.filter.getTemplates().iterator();
                boolean selected;
                while (true) {
                    if (!iterator.hasNext()) {
                        selected = false;
                        break;
                    }
                    final BWJobTemplate bwJobTemplate2 = iterator.next();
                    // Templates are matched by id rather than by reference, so a different object
                    // for the same template still counts as selected.
                    if (bwJobTemplate.getId() == bwJobTemplate2.getId()) {
                        selected = true;
                        break;
                    }
                }
                final int nextIndex = index + 1;
                list6.add(new FilterItem(index, bwJobTemplate.getTitle(), selected));
                index = nextIndex;
            }
            list.add(new FilterGroup(template, string5, list6));
        }
        this.filterAdapter = new FilterAdapter(list);
        this.filterList.setAdapter(this.filterAdapter);
        // Positions follow the add order above: update 0, hierarchy 1, priority 2, progress 3,
        // template 4.
        this.filterList.expandGroup(0);
        this.filterList.expandGroup(1);
        this.filterList.expandGroup(2);
        this.filterList.expandGroup(3);
        if (hasTemplates) {
            this.filterList.expandGroup(4);
        }
        this.filterList.setOnChildClickListener(new JobFilterClickListener(this));
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_job_filter;
    }
    
    /**
     * Adapter over a fixed list of FilterGroups. Group ids are the group type's ordinal and child
     * ids are the item ids; both are fixed for the life of the list, which matches hasStableIds
     * returning true.
     */
    public final class FilterAdapter extends BaseExpandableListAdapter
    {
        public final LayoutInflater inflater;
        public List<FilterGroup> groups;

        public FilterAdapter(final List<FilterGroup> groups) {
            this.groups = groups;
            this.inflater = LayoutInflater.from(JobFilterFragment.this.getActivity());
        }

        /**
         * Linear search by type that returns null when no group of that type was built, as happens
         * for template when there are no cached templates.
         */
        public final FilterGroup findGroup(final FilterGroupType filterGroupType) {
            for (final FilterGroup filterGroup : this.groups) {
                if (filterGroup.type == filterGroupType) {
                    return filterGroup;
                }
            }
            return null;
        }

        @Override
        public final View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View inflate, final ViewGroup viewGroup) {
            ChildViewHolder childViewHolder = null;
            // A row is inflated, and its views are cached in a ChildViewHolder tag, only when no
            // view is offered for reuse. A reused row is read back through its tag, so every row
            // this method inflates must carry that tag.
            if (inflate == null) {
                inflate = this.inflater.inflate(R.layout.filter_list_item, viewGroup, false);
                childViewHolder = new ChildViewHolder();
                childViewHolder.textView = (TextView)inflate.findViewById(R.id.filter_list_item_text_view);
                childViewHolder.textView.setTypeface(TypefaceCache.getTypeface(JobFilterFragment.this.getActivity(), "fonts/Lato-Regular.ttf"));
                childViewHolder.checkView = (ImageView)inflate.findViewById(R.id.selected_filter_item);
                inflate.setTag(childViewHolder);
            }
            else {
                childViewHolder = (ChildViewHolder)inflate.getTag();
            }
            // Text and check state are set on every call because a reused row still shows its
            // previous item.
            final FilterItem filterItem = (FilterItem)this.getChild(groupPosition, childPosition);
            childViewHolder.textView.setText(filterItem.label);
            // INVISIBLE keeps the check mark's space, so labels stay aligned whether checked or
            // not.
            childViewHolder.checkView.setVisibility(filterItem.selected ? View.VISIBLE : View.INVISIBLE);
            return inflate;
        }

        @Override
        public final View getGroupView(final int groupPosition, final boolean isExpanded, View inflate, final ViewGroup viewGroup) {
            GroupViewHolder groupViewHolder = null;
            if (inflate == null) {
                inflate = this.inflater.inflate(R.layout.filter_list_header, viewGroup, false);
                (groupViewHolder = new GroupViewHolder()).titleView = (TextView)inflate.findViewById(R.id.filter_list_header_text_view);
                groupViewHolder.iconView = (ImageView)inflate.findViewById(R.id.filter_list_header_image_view);
                groupViewHolder.titleView.setTypeface(TypefaceCache.getTypeface(JobFilterFragment.this.getActivity(), "fonts/Lato-Regular.ttf"));
                inflate.setTag(groupViewHolder);
            }
            else {
                groupViewHolder = (GroupViewHolder)inflate.getTag();
            }
            final FilterGroup filterGroup = (FilterGroup)this.getGroup(groupPosition);
            groupViewHolder.titleView.setText(filterGroup.title);
            // The header icon follows drawable state, state_expanded when open and state_empty
            // otherwise, so a state-aware icon drawable can swap its image as the group opens and
            // closes.
            groupViewHolder.iconView.setImageState(
                    new int[] { isExpanded ? android.R.attr.state_expanded : android.R.attr.state_empty }, false);
            return inflate;
        }

        @Override
        public final Object getChild(final int groupPosition, final int childPosition) {
            return ((FilterGroup)this.getGroup(groupPosition)).items.get(childPosition);
        }

        @Override
        public final long getChildId(final int groupPosition, final int childPosition) {
            return ((FilterItem)this.getChild(groupPosition, childPosition)).id;
        }

        @Override
        public final int getChildrenCount(final int groupPosition) {
            // Each group's child count is its item list's size; getChild and getChildId index into
            // the same list.
            return ((FilterGroup)this.getGroup(groupPosition)).items.size();
        }

        @Override
        public final Object getGroup(final int groupPosition) {
            return this.groups.get(groupPosition);
        }

        @Override
        public final int getGroupCount() {
            return this.groups.size();
        }

        @Override
        public final long getGroupId(final int groupPosition) {
            // Using the type's ordinal keeps a group's id tied to its kind rather than its
            // position.
            return ((FilterGroup)this.getGroup(groupPosition)).type.ordinal();
        }

        @Override
        public final boolean hasStableIds() {
            return true;
        }

        @Override
        public final boolean isChildSelectable(final int groupPosition, final int childPosition) {
            // Every row accepts clicks, so the child click listener receives taps on all items.
            return true;
        }

        public final class ChildViewHolder
        {
            public ImageView checkView;
            public TextView textView;
        }
        
        public final class GroupViewHolder
        {
            public ImageView iconView;
            public TextView titleView;
        }
    }

    /**
     * One row of the list: its id (an enum ordinal or a template's position), the label shown, and
     * whether the check mark is visible.
     */
    public final class FilterItem
    {
        public int id;
        public String label;
        public boolean selected;

        public FilterItem(final int id, final String label, final boolean selected) {
            this.id = id;
            this.label = label;
            this.selected = selected;
        }
    }

    /**
     * A header and its rows; type identifies the criterion and also gives the group id.
     */
    public final class FilterGroup
    {
        public List<FilterItem> items;
        public FilterGroupType type;
        public String title;

        public FilterGroup(final FilterGroupType type, final String title, final List<FilterItem> items) {
            this.type = type;
            this.title = title;
            this.items = items;
        }
    }

    /**
     * Group kinds; their ordinals are the group ids, while list positions come from the order of
     * adding in setupViews.
     */
    public enum FilterGroupType
    {
        update, 
        hierarchy, 
        priority, 
        progress, 
        template;
    }
}
