/*
 * MapHost implementation that only holds a reference to a trip card adapter.
 */
package app.ui2;

public final class MapParentHolder implements MapFragment.MapHost {
    public final TripCardAdapter adapter;

    public MapParentHolder(TripCardAdapter adapter) {
        this.adapter = adapter;
    }
}
