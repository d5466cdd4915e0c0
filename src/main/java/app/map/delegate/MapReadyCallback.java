package app.map.delegate;

import android.os.IInterface;

/**
 * The library's map-ready callback interface, as the delegate proxies send it over Binder.
 */
public interface MapReadyCallback extends IInterface {
}
