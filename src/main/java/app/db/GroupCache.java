package app.db;

import java.util.HashMap;

/**
 * The groups of groupTable already read or written, by group id. Each entry is a SoftReference,
 * so memory pressure may clear it and the group is then read from the table again.
 */
public final class GroupCache {
    public final HashMap cache = new HashMap();
}
