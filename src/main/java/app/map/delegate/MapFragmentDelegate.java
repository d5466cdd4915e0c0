/*
 * Declares the calls that a map fragment forwards to its remote side: one per fragment lifecycle
 * step of the same name, plus getView and getMapAsync. Any of them can throw RemoteException when
 * the Binder call fails.
 */
package app.map.delegate;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.GoogleMapOptions;

/**
 * The library's map fragment delegate interface (the map fragment's remote side), as
 * MapFragmentDelegateProxy calls it.
 */
public interface MapFragmentDelegate extends IInterface {

    void onResume() throws RemoteException;

    void onPause() throws RemoteException;

    void onDestroy() throws RemoteException;

    void onStart() throws RemoteException;

    void onStop() throws RemoteException;

    void onSaveInstanceState(Bundle bundle) throws RemoteException;

    void onCreate(Bundle bundle) throws RemoteException;

    /**
     * Returns nothing; the map arrives later through callback.
     */
    void getMapAsync(MapReadyCallback callback) throws RemoteException;

    void onDestroyView() throws RemoteException;

    /**
     * Objects cross Binder wrapped in IObjectWrapper, and the view comes back wrapped the same
     * way.
     */
    IObjectWrapper getView(IObjectWrapper wrapper, IObjectWrapper bundle, Bundle bundle2) throws RemoteException;

    void onLowMemory() throws RemoteException;

    void onInflate(IObjectWrapper wrapper, GoogleMapOptions googleMapOptions, Bundle bundle) throws RemoteException;
}
