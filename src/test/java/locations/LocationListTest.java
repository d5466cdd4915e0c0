/*
 * Tests the order of a LocationList and its round trip through a Parcel. Sorting with
 * LocationComparator.BY_TIMESTAMP must put the newest timestamp first and the oldest last. A list
 * written by LocationListParcelable and read back through its CREATOR must keep its order and
 * fields, including an empty address and a null time zone.
 */
package locations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.mivaren.context.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.SimpleTimeZone;

/** The LoMa debug list: its order and its trip through fragment arguments. */
@RunWith(RobolectricTestRunner.class)
public class LocationListTest {

    /**
     * Builds a Location from a timestamp, latitude, address and zone, with every other constructor
     * argument fixed.
     */
    private static Location at(long ts, double lat, String address, SimpleTimeZone tz) {
        return new Location(lat, -73.6, 12.5, 90, 8.3, 5, 2, ts, tz, address);
    }

    @Test
    public void listIsNewestFirstSoTheLastEntryBoundsTheNextPage() {
        SimpleTimeZone tz = new SimpleTimeZone(-5 * 3600000, "America/Toronto");
        LocationList list = new LocationList();
        list.add(at(2000, 45.1, "b", tz));
        list.add(at(3000, 45.2, "c", tz));
        list.add(at(1000, 45.0, "a", tz));
        // The entries were added as 2000, 3000, 1000, so the sort must reorder them to 3000, 2000,
        // 1000.
        Collections.sort(list, LocationComparator.BY_TIMESTAMP);
        assertEquals(3000, list.get(0).ts);
        // "Load more" asks for what is older than the last entry.
        assertEquals(1000, list.get(list.size() - 1).ts);
    }

    @Test
    public void listSurvivesTheArgumentsInOrderWithEveryField() {
        SimpleTimeZone tz = new SimpleTimeZone(3600000, "Europe/Paris");
        LocationList list = new LocationList();
        list.add(at(3000, 45.2, "2 rue X", tz));
        // The second entry carries an empty address and a null zone, so the round trip must also
        // handle absent values.
        list.add(at(1000, 45.0, "", null));

        Parcel parcel = Parcel.obtain();
        new LocationListParcelable(list).writeToParcel(parcel, 0);
        // Rewinds to the start of the written data, or the read would begin past it.
        parcel.setDataPosition(0);
        LocationList read = LocationListParcelable.CREATOR.createFromParcel(parcel).locations;
        parcel.recycle();

        assertEquals(2, read.size());
        Location first = read.get(0);
        assertEquals(list.get(0), first);
        assertEquals("2 rue X", first.address);
        assertEquals(3600000, first.tz.getRawOffset());
        assertEquals("Europe/Paris", first.tz.getID());
        assertEquals(2, first.state);
        assertEquals(1000, read.get(1).ts);
        assertNull(read.get(1).tz);
    }
}
