package locations;

import com.mivaren.context.Location;

import java.util.Comparator;

/**
 * Orders of the LoMa location list.
 */
public final class LocationComparator {
    private LocationComparator() {
    }

    /**
     * Newest first, so the list's last entry is the oldest one held and "Load more" pages on from
     * just before it.
     */
    public static final Comparator<Location> BY_TIMESTAMP = (a, b) -> Long.compare(b.ts, a.ts);
}
