/*
 * Holds the criteria of a job list filter: a text query, an update mode, lists of hierarchies,
 * priorities, progresses and templates, and a cached template list that is compared and copied but
 * never rendered. getFilterStrings turns each non-empty criterion into display text keyed by
 * FilterField ordinal, and description joins those into one line. The constructor must create
 * every list before calling reset, which clears them and seeds the defaults.
 */
package com.talvolia.datamodel;

import android.content.Context;
import android.util.SparseArray;

import com.mivaren.context.Job;

import java.util.ArrayList;
import java.util.List;

import util.TextFormatter;

public class BWJobFilter
    {
    /**
     * Stops at the first differing field. Each list check compares sizes, then requires every
     * element of one to appear somewhere in other, so order is ignored: [main, sub] equals [sub,
     * main]. Enum entries match by identity and templates by getId. Repeated entries are not
     * counted, so [a, a, b] and [a, b, b] compare equal. Both filters need a non-null query.
     */
    public static boolean isEqual (BWJobFilter one, BWJobFilter other)
        {
        if (!one.query.equals (other.query)) return false;
        if (one.update != other.update) return false;

        if (one.hierarchies.size () != other.hierarchies.size ()) return false;

        for (Job.Hierarchy hierarchy : one.hierarchies)
            {
            boolean found = false;
            for (Job.Hierarchy hierarchyOther : other.hierarchies)
                if (hierarchy == hierarchyOther)
                    {
                    found = true;
                    break;
                    }
            if (!found) return false;
            }

        if (one.priorities.size () != other.priorities.size ()) return false;

        for (Job.Priority priority : one.priorities)
            {
            boolean found = false;
            for (Job.Priority prioriyOther : other.priorities)
                if (priority == prioriyOther)
                    {
                    found = true;
                    break;
                    }
            if (!found) return false;
            }

        if (one.progresses.size () != other.progresses.size ()) return false;

        for (Job.Progress progress : one.progresses)
            {
            boolean found = false;
            for (Job.Progress progressOther : other.progresses)
                if (progress == progressOther)
                    {
                    found = true;
                    break;
                    }
            if (!found) return false;
            }

        if (one.templates.size () != other.templates.size ()) return false;

        for (BWJobTemplate template : one.templates)
            {
            boolean found = false;
            for (BWJobTemplate templateOther : other.templates)
                if (template.getId () == templateOther.getId ())
                    {
                    found = true;
                    break;
                    }
            if (!found) return false;
            }

        // Cached templates count as well, so filters that differ only in their cache are unequal.
        if (one.cachedTemplates.size () != other.cachedTemplates.size ()) return false;

        for (BWJobTemplate cached : one.cachedTemplates)
            {
            boolean found = false;
            for (BWJobTemplate cachedOther : other.cachedTemplates)
                if (cached.getId () == cachedOther.getId ())
                    {
                    found = true;
                    break;
                    }
            if (!found) return false;
            }

        return true;
        }

    private List<Job.Hierarchy> hierarchies;
    private List<Job.Priority>  priorities;
    private List<Job.Progress>  progresses;
    /**
     * Empty means no text criterion; reset and removeFilterField use "" rather than null, which
     * getFilterStrings and isEqual rely on.
     */
    private String              query;
    private Job.Update          update;
    /**
     * The lists must exist before reset runs, because reset clears them instead of creating them.
     */
    public  BWJobFilter ()
        {
        this.hierarchies     = new ArrayList<> ();
        this.priorities      = new ArrayList<> ();
        this.progresses      = new ArrayList<> ();
        this.templates       = new ArrayList<> ();
        this.cachedTemplates = new ArrayList<> ();

        reset ();
        }

    /**
     * Joins each hierarchy's localized label with ", " in list order; an empty list gives "",
     * which makes getFilterStrings drop the field. The priority, progress and template builders
     * below follow the same scheme.
     */
    private String getHierarchyString (Context context, boolean verbose)
        {
        StringBuilder sb = new StringBuilder ();

        if (!hierarchies.isEmpty ())
            {
            sb.append (BWJob.getHierarchyString (context, hierarchies.get (0)));
            for (int i = 1; i < hierarchies.size (); i++)
                {
                sb.append (", ");
                sb.append (BWJob.getHierarchyString (context, hierarchies.get (i)));
                }
            }

        return sb.toString ();
        }

    private String getPriorityString (Context context, boolean verbose)
        {
        StringBuilder sb = new StringBuilder ();

        if (!priorities.isEmpty ())
            {
            sb.append (BWJob.getPriorityString (context, priorities.get (0)));
            for (int i = 1; i < priorities.size (); i++)
                {
                sb.append (", ");
                sb.append (BWJob.getPriorityString (context, priorities.get (i)));
                }
            }

        return sb.toString ();
        }

    private String getProgressString (Context context, boolean verbose)
        {
        StringBuilder sb = new StringBuilder ();

        if (!progresses.isEmpty ())
            {
            sb.append (BWJob.getProgressString (context, progresses.get (0)));
            for (int i = 1; i < progresses.size (); i++)
                {
                sb.append (", ");
                sb.append (BWJob.getProgressString (context, progresses.get (i)));
                }
            }

        return sb.toString ();
        }

    private List<BWJobTemplate> templates;
    private List<BWJobTemplate> cachedTemplates;
    private String getTemplateString (boolean verbose)
        {
        StringBuilder sb = new StringBuilder ();

        if (!templates.isEmpty ())
            {
            sb.append (templates.get (0).getTitle ());
            for (int i = 1; i < templates.size (); i++)
                {
                sb.append (", ");
                sb.append (templates.get (i).getTitle ());
                }
            }

        return sb.toString ();
        }

    /**
     * update has no empty state, so it shows whenever BWJob returns a non-empty label for it.
     */
    private String getUpdateString (Context context, boolean verbose)
        {
        return BWJob.getUpdateString (context, update);
        }

    /**
     * Lays out query, update, hierarchies, priorities and progresses in that fixed order, each
     * followed by " | ", then hands the templates string and a final " | " to TextFormatter.format
     * as separate arguments.
     */
    public String description (Context context)
        {
        StringBuilder sb = new StringBuilder("| ");
        SparseArray<String> ss = getFilterStrings (context, true);
        return TextFormatter.format (
            sb
                .append (ss.get (FilterField.query.ordinal ()))
                .append (" | ")
                .append (ss.get (FilterField.update.ordinal ()))
                .append (" | ")
                .append (ss.get (FilterField.hierarchies.ordinal ()))
                .append (" | ")
                .append (ss.get (FilterField.priorities.ordinal ()))
                .append (" | ")
                .append (ss.get (FilterField.progresses.ordinal ()))
                .append (" | "),
                    ss.get (FilterField.templates.ordinal ()), " | ");
        }

    /**
     * A null context yields an empty map. Example: query "pump", update user, default progresses
     * and nothing else gives entries for the query (wrapped in quotes), the progresses (three
     * labels) and the update if its label is non-empty, and no key for hierarchies, priorities or
     * templates.
     */
    public SparseArray<String> getFilterStrings (Context context, boolean verbose)
        {
        SparseArray<String> map = new SparseArray<> ();

        if (context == null) return map;

        String s;

        s = query;
        if (!s.isEmpty ()) map.put (FilterField.query.ordinal (), "\"" + s + "\"");

        s = getUpdateString (context, verbose);
        if (!s.isEmpty ()) map.put (FilterField.update.ordinal (), s);

        s = getHierarchyString (context, verbose);
        if (!s.isEmpty ()) map.put (FilterField.hierarchies.ordinal (), s);

        s = getPriorityString (context, verbose);
        if (!s.isEmpty ()) map.put (FilterField.priorities.ordinal (), s);

        s = getProgressString (context, verbose);
        if (!s.isEmpty ()) map.put (FilterField.progresses.ordinal (), s);

        s = getTemplateString (verbose);
        if (!s.isEmpty ()) map.put (FilterField.templates.ordinal (), s);

        return map;
        }

    public List<BWJobTemplate> getCachedTemplates ()
        {
        return cachedTemplates;
        }

    public List<Job.Hierarchy> getHierarchies ()
        {
        return hierarchies;
        }

    public List<Job.Priority> getPriorities ()
        {
        return priorities;
        }

    public List<Job.Progress> getProgresses ()
        {
        return progresses;
        }

    public String getQuery ()
        {
        return query;
        }

    public List<BWJobTemplate> getTemplates ()
        {
        return templates;
        }

    /**
     * Ids follow the template list order; no templates gives an empty list.
     */
    public List<Long> templateIds ()
        {
        List<Long> ids = new ArrayList<> ();

        for (BWJobTemplate dat : templates)
            ids.add (dat.getId ());

        return ids;
        }

    public Job.Update getUpdate ()
        {
        return update;
        }

    /**
     * Stores a copy, so later changes to the caller's list do not reach the filter.
     */
    public void setCachedTemplates (List<BWJobTemplate> cachedTemplates)
        {
        this.cachedTemplates = new ArrayList<> (cachedTemplates);
        }

    public void setQuery (String query)
        {
        this.query = query;
        }

    public void setUpdate (Job.Update update)
        {
        this.update = update;
        }

    public Boolean isParent ()
        {
        return null;
        }

    /**
     * Reduces the hierarchy list to a tri-state: only sub gives true, only main gives false,
     * neither or both gives null. Other values are ignored. Example: [sub] sets hasSub alone, so
     * !hasMain is true.
     */
    public Boolean isSub ()
        {
        boolean hasMain = false;
        boolean hasSub  = false;

        for (Job.Hierarchy hierarchy : hierarchies)
            {
            if (hierarchy == Job.Hierarchy.sub ) hasSub  = true;
            if (hierarchy == Job.Hierarchy.main) hasMain = true;
            }

        return hasMain == hasSub ? null : !hasMain;
        }

    /**
     * Never null despite the boxed type; false for every update other than system, including null.
     */
    public Boolean autoUpdate ()
        {
        return getUpdate () == Job.Update.system;
        }

    /**
     * Clears one criterion in place so its entry drops out of getFilterStrings; the update case
     * leaves the value as it is, and no case touches cachedTemplates.
     */
    public void removeFilterField (BWJobFilter.FilterField filterField)
        {
        switch (filterField)
            {
            case query:
                query = "";
                break;
            case update:
                break;
            case hierarchies:
                hierarchies.clear ();
                break;
            case priorities:
                priorities.clear ();
                break;
            case progresses:
                progresses.clear ();
                break;
            case templates:
                templates.clear ();
                break;
            }
        }

    /**
     * Clears the lists in place, so lists already handed out by the getters see the reset;
     * progresses are then seeded with backlog, ready and progressing.
     */
    public void reset ()
        {
        query = "";
        update = Job.Update.user;

        hierarchies.clear ();

        progresses.clear ();
        progresses.add (Job.Progress.backlog);
        progresses.add (Job.Progress.ready);
        progresses.add (Job.Progress.progressing);

        priorities.clear ();

        templates.clear ();

        cachedTemplates.clear ();
        }

    /**
     * Copies all seven fields from other. Unlike reset, it swaps in new list objects, so lists
     * taken from the getters earlier stop tracking this filter; list elements are shared, not
     * copied.
     */
    public void update (BWJobFilter other)
        {
        this.query           = other.query;
        this.update          = other.update;
        this.hierarchies     = new ArrayList<> (other.hierarchies);
        this.progresses      = new ArrayList<> (other.progresses);
        this.priorities      = new ArrayList<> (other.priorities);
        this.templates       = new ArrayList<> (other.templates);
        this.cachedTemplates = new ArrayList<> (other.cachedTemplates);
        }

    public BWJobFilter (BWJobFilter other)
        {
        this.query           = other.query;
        this.update          = other.update;
        this.hierarchies     = new ArrayList<> (other.hierarchies);
        this.progresses      = new ArrayList<> (other.progresses);
        this.priorities      = new ArrayList<> (other.priorities);
        this.templates       = new ArrayList<> (other.templates);
        this.cachedTemplates = new ArrayList<> (other.cachedTemplates);
        }

    /**
     * The ordinals are the keys of getFilterStrings, so reordering these constants changes those
     * keys.
     */
    public enum FilterField
        {
        query,
        update,
        hierarchies,
        priorities,
        progresses,
        templates;
        }

    }
