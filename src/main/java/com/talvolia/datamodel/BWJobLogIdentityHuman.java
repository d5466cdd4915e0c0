/*
 * Snapshots a customer or assignee change at construction. The base class takes the shared log
 * data, then this class copies the before and after ids and their key lists.
 */
package com.talvolia.datamodel;

import com.mivaren.context.JobLogIdentityHuman;

import java.util.ArrayList;
import java.util.List;

/**
 * A customer or assignee change: the person before and after, with the private keys needed to
 * read each one's personal info.
 */
public class BWJobLogIdentityHuman extends BWJobLog
    {
    private long         afterId;
    private List<String> afterPrivateKeys;
    private long         beforeId;
    private List<String> beforePrivateKeys;

    public BWJobLogIdentityHuman (JobLogIdentityHuman log)
        {
        super (log);

        afterId           = log.AfterId ();
        // The key lists are copied into new ArrayLists, so later changes to the log's own lists do
        // not reach this object. The getters hand out these copies themselves, so callers can
        // modify them.
        afterPrivateKeys  = new ArrayList<> (log.AfterPrivateKeys ());
        beforeId          = log.BeforeId ();
        beforePrivateKeys = new ArrayList<> (log.BeforePrivateKeys ());
        }

    public long getAfterId ()
        {
        return afterId;
        }

    public List<String> getAfterPrivateKeys ()
        {
        return afterPrivateKeys;
        }

    public long getBeforeId ()
        {
        return beforeId;
        }

    public List<String> getBeforePrivateKeys ()
        {
        return beforePrivateKeys;
        }

    }
