package locations;

import com.mivaren.context.Location;

import java.util.ArrayList;

/**
 * The stored locations the LoMa debug screen holds, newest first (see LocationComparator).
 */
public class LocationList extends ArrayList<Location> {
}
