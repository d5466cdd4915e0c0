package com.talvolia.datamodel;

import com.mivaren.context.JobLink;

/**
 * Sorts links by ascending order value.
 */
public class BWJobLink implements Comparable<BWJobLink>
    {
    private static final String TAG = "BWJobLink";

    private BWJob  linkedJob;
    private Double order;
    private Type   type;

    @Override
    public int compareTo (BWJobLink other)
        {
        // Both order values are unboxed, so neither may be null.
        return Double.compare (order, other.order);
        }

    public BWJob getLinkedJob ()
        {
        return linkedJob;
        }

    public Double getOrder ()
        {
        return order;
        }

    public Type getType ()
        {
        return type;
        }

    public enum Type
        {
        unknown,
        parent,
        child,
        contains,
        isContained,
        blocks,
        isBlocked,
        relates,
        duplicates
        }

    /**
     * Describes the link as seen from jobId. linkedJob is always the other end of the link.
     */
    public BWJobLink (int jobId, JobLink link)
        {
        order = link.Order ();

        BWJob objectJob  = new BWJob (link.ObjectJob ());
        BWJob subjectJob = new BWJob (link.SubjectJob ());

        // If jobId matches neither end, this job is treated as the subject and the object becomes
        // linkedJob.
        boolean isObject = jobId == objectJob.getId ();

        linkedJob = isObject ? subjectJob : objectJob;

        // Directional kinds flip with the side this job is on; relatesTo and duplicates read the
        // same from both sides. parentOf's subject is the parent: parent and child name the linked
        // job's role, as the Linked jobs labels and the parents/children chips read them.
        switch (link.LinkType ())
        {
        case parentOf:
            type = isObject ? Type.parent : Type.child;
            break;
        case contains:
            type = isObject ? Type.isContained : Type.contains;
            break;
        case blocks:
            type = isObject ? Type.isBlocked : Type.blocks;
            break;
        case relatesTo:
            type = Type.relates;
            break;
        case duplicates:
            type = Type.duplicates;
            break;
        default:
            type = Type.unknown;
            break;
        }
        }

    }
