package app.mapview;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import app.map.MapController;
import app.map.delegate.CameraMoveStartedListenerStub;

/**
 * Hangs a MapController.GoogleMapListener on a map's camera: each move the map reports is sent
 * as the stub's transaction 1 (with its reason), whose handling is what the listener does.
 */
public final class GoogleMapEventAdapter extends CameraMoveStartedListenerStub
        implements GoogleMap.OnCameraMoveStartedListener {

    public final MapController.GoogleMapListener listener;

    public GoogleMapEventAdapter(final MapController.GoogleMapListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCameraMoveStarted(final int reason) {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(getInterfaceDescriptor());
            data.writeInt(reason);
            transact(1, data, reply, 0);
            reply.readException();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
