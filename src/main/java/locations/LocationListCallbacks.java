package locations;

import com.mivaren.context.Location;

/**
 * The LoMa screen, told which location to mark: a tapped list row hands its location here.
 */
public interface LocationListCallbacks {
    void onLocationUpdate(Location location);
}
