/*
 * Describes one cached media file: its key names the folder, its name is the file inside that
 * folder, and it records size and last access time. toJson writes the fields that MediaCache.get
 * reads back. compareTo orders entries by access time, oldest first, and trimming relies on that
 * order.
 */
package app.media;

import java.io.File;

import app.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class CacheEntry implements Comparable {
    public String name;
    public String key;
    public long size;
    public long accessTime;

    public CacheEntry(String key, String name, long size, long accessTime) {
        this.name = StringUtils.isEmpty(name) ?
                key : name;
        this.key = key;
        this.size = size;
        this.accessTime = accessTime;
    }

    public final String toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("hey", this.key)
                    .put("name", this.name)
                    .put("size", this.size)
                    .put("access", this.accessTime);
            return json.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public final int compareTo(Object other) {
        long otherAccessTime = ((CacheEntry) other).accessTime;
        long thisAccessTime = this.accessTime;
        return Long.compare(thisAccessTime, otherAccessTime);
    }

    public final String relativePath() {
        // Example: key "ab" and name "c.jpg" give "/ab/c.jpg" with a '/' separator; callers
        // prepend the cache directory path.
        return File.separator + this.key + File.separator + this.name;
    }
}
