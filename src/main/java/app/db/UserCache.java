package app.db;

import java.util.HashMap;

/**
 * The users already read, by id, as SoftReferences like the other caches of DatabaseService. It
 * is emptied with them, so no user of a previous session is served after a reset.
 */
public final class UserCache {
    public final HashMap cache = new HashMap();
}
