/*
 * Forwards map fragment lifecycle, state-saving and setup calls across a binder to a remote
 * delegate, sending each one as a numbered transaction on the fragment delegate interface. Every
 * method gets a fresh parcel and writes its arguments in the order the remote side reads them.
 * Calls with nothing to return go through transactWithoutReply. onSaveInstanceState and getView
 * use transactWithReply, read the reply parcel, and then recycle it.
 */
package app.map.delegate;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMapOptions;

import app.binder.BaseProxy;
import app.mapinternal.ParcelHelper;
import com.google.android.gms.dynamic.IObjectWrapper;

public final class MapFragmentDelegateProxy extends BaseProxy implements MapFragmentDelegate {

    public MapFragmentDelegateProxy(IBinder binder) {
        super(binder, "com.google.android.gms.maps.internal.IMapFragmentDelegate", 1);
    }

    @Override
    public final void onResume() throws RemoteException {
        transactWithoutReply(5, obtainParcel());
    }

    @Override
    public final void onPause() throws RemoteException {
        transactWithoutReply(6, obtainParcel());
    }

    @Override
    public final void onDestroy() throws RemoteException {
        transactWithoutReply(8, obtainParcel());
    }

    @Override
    public final void onStart() throws RemoteException {
        transactWithoutReply(15, obtainParcel());
    }

    @Override
    public final void onStop() throws RemoteException {
        transactWithoutReply(16, obtainParcel());
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle)
            throws RemoteException {
        // The caller's bundle is sent out, and a nonzero leading int in the reply means a bundle
        // follows. That bundle is read back into the same object, so the caller sees the remote
        // state in place. With a zero int the bundle is left as it was.
        Parcel parcel = obtainParcel();
        ParcelHelper.writeParcelable(parcel, bundle);
        Parcel reply = transactWithReply(10, parcel);
        if (reply.readInt() != 0) {
            bundle.readFromParcel(reply);
        }
        // The reply is recycled only after everything has been read, and it is not used after this
        // point.
        reply.recycle();
    }

    @Override
    public final void onCreate(Bundle bundle) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelHelper.writeParcelable(parcel, bundle);
        transactWithoutReply(3, parcel);
    }

    @Override
    public final void getMapAsync(MapReadyCallback callback) throws RemoteException {
        Parcel parcel = obtainParcel();
        // The callback goes out as a strong binder so that the remote side can call it back when
        // the map is ready.
        ParcelHelper.writeStrongInterface(parcel, callback);
        transactWithoutReply(12, parcel);
    }

    @Override
    public final void onDestroyView() throws RemoteException {
        transactWithoutReply(7, obtainParcel());
    }

    @Override
    public final IObjectWrapper getView(IObjectWrapper wrapper,
                                       IObjectWrapper bundle, Bundle bundle2)
            throws RemoteException {
        Parcel parcel = obtainParcel();
        // Two wrappers are written, then the bundle, in this order; changing the order would
        // misalign what the remote side reads.
        ParcelHelper.writeStrongInterface(parcel, wrapper);
        ParcelHelper.writeStrongInterface(parcel, bundle);
        ParcelHelper.writeParcelable(parcel, bundle2);
        Parcel reply = transactWithReply(4, parcel);
        // The returned binder is turned back into an IObjectWrapper; a null binder gives null.
        IObjectWrapper result = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    @Override
    public final void onLowMemory() throws RemoteException {
        transactWithoutReply(9, obtainParcel());
    }

    @Override
    public final void onInflate(IObjectWrapper wrapper,
                                GoogleMapOptions googleMapOptions, Bundle bundle)
            throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelHelper.writeStrongInterface(parcel, wrapper);
        // Options are written before the bundle, matching the remote read order for the inflate
        // transaction.
        ParcelHelper.writeParcelable(parcel, googleMapOptions);
        ParcelHelper.writeParcelable(parcel, bundle);
        transactWithoutReply(2, parcel);
    }
}
