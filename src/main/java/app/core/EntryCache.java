/*
 * Holds a map from string keys to CacheEntry records, together with a static instance field and a
 * shared lock object.
 */
package app.core;

import java.util.HashMap;

public final class EntryCache {

    /**
     * Entries sort oldest first by timestamp, which the constructor sets to the current time.
     * Long.compare avoids the overflow a subtraction could give.
     */
    public static final class CacheEntry implements Comparable {

        public String name;
        public String data;
        public String label;
        public String tag;
        public long timestamp;
        /** When a view last showed the entry (LinkView); the order above does not use it. */
        public long lastAccessTime;

        public CacheEntry(String name, String data, String label, String tag) {
            this.name = name;
            this.data = data;
            this.label = label;
            this.tag = tag;

            timestamp = System.currentTimeMillis();
        }

        @Override
        public int compareTo(Object another) {
            CacheEntry a = (CacheEntry)another;
            return Long.compare(this.timestamp, a.timestamp);
        }
    }

    public static EntryCache instance = null;
    public static final Object LOCK = new Object();

    public HashMap<String, CacheEntry> entries = new HashMap<>();

}
