package app.map.delegate;

import android.os.IInterface;

/**
 * The library's info window adapter interface; InfoWindowAdapterStub receives its calls.
 */
public interface InfoWindowAdapter extends IInterface {
}
