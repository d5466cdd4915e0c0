/*
 * Forwards map view lifecycle, state-saving and map requests across a binder to a remote map view
 * delegate. Methods with nothing to return send their parcel through transactWithoutReply. getView
 * and onSaveInstanceState read their answer from a reply parcel and then recycle it. Compared with
 * the fragment proxy, this interface has no inflate or destroy-view call, and getView sends no
 * arguments.
 */
package app.map.delegate;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.binder.BaseProxy;
import app.mapinternal.ParcelHelper;
import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Client proxy for the remote map view delegate. Its transaction codes are separate from the
 * fragment delegate's; for example, onResume is 3 here but 5 there. The order of writes in each
 * method must match what the remote side reads.
 */
public final class MapViewDelegateProxy extends BaseProxy implements MapViewDelegate {
    public MapViewDelegateProxy(IBinder binder) {
        super(binder, "com.google.android.gms.maps.internal.IMapViewDelegate", 1);
    }

    @Override
    public final IObjectWrapper getView() throws RemoteException {
        // An empty request is sent, and the remote view comes back as a strong binder that is
        // wrapped as an IObjectWrapper before the reply is recycled.
        Parcel reply = transactWithReply(8, obtainParcel());
        IObjectWrapper result = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    @Override
    public final void onDestroy() throws RemoteException {
        transactWithoutReply(5, obtainParcel());
    }

    @Override
    public final void onPause() throws RemoteException {
        transactWithoutReply(4, obtainParcel());
    }

    @Override
    public final void onResume() throws RemoteException {
        transactWithoutReply(3, obtainParcel());
    }

    @Override
    public final void onStart() throws RemoteException {
        transactWithoutReply(12, obtainParcel());
    }

    @Override
    public final void onStop() throws RemoteException {
        transactWithoutReply(13, obtainParcel());
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle)
            throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelHelper.writeParcelable(parcel, bundle);
        // A nonzero leading int in the reply means a bundle follows, and it is read into the
        // caller's bundle in place; a zero leaves the bundle unchanged.
        Parcel reply = transactWithReply(7, parcel);
        if (reply.readInt() != 0) {
            bundle.readFromParcel(reply);
        }
        reply.recycle();
    }

    @Override
    public final void onCreate(Bundle bundle) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelHelper.writeParcelable(parcel, bundle);
        transactWithoutReply(2, parcel);
    }

    @Override
    public final void getMapAsync(MapReadyCallback callback) throws RemoteException {
        Parcel parcel = obtainParcel();
        // The callback travels as a strong binder so the remote side can invoke it once the map is
        // ready.
        ParcelHelper.writeStrongInterface(parcel, callback);
        transactWithoutReply(9, parcel);
    }

    @Override
    public final void onLowMemory() throws RemoteException {
        transactWithoutReply(6, obtainParcel());
    }
}
