/*
 * Declares the calls that a map view forwards to its remote side: its lifecycle methods by name,
 * plus getView and getMapAsync. Each can throw RemoteException when the Binder call fails.
 */
package app.map.delegate;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * The library's map view delegate interface (the map view's remote side), as MapViewDelegateProxy
 * calls it.
 */
public interface MapViewDelegate extends IInterface {

    IObjectWrapper getView() throws RemoteException;

    void onDestroy() throws RemoteException;

    void onPause() throws RemoteException;

    void onResume() throws RemoteException;

    void onStart() throws RemoteException;

    void onStop() throws RemoteException;

    void onSaveInstanceState(Bundle bundle) throws RemoteException;

    void onCreate(Bundle bundle) throws RemoteException;

    /**
     * The map is not returned but delivered later through callback.
     */
    void getMapAsync(MapReadyCallback callback) throws RemoteException;

    void onLowMemory() throws RemoteException;
}
