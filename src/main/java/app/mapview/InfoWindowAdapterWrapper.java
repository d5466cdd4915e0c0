package app.mapview;

import android.os.Parcel;
import android.os.RemoteException;
import android.view.View;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import app.map.MapController;
import app.map.delegate.InfoWindowAdapterStub;
import app.mapinternal.MarkerDelegateStub;
import app.wrapper.EventWrapper;

/**
 * A map's info window adapter for an event map: the map asks for a marker's window (transaction
 * 1, always the default frame) and its contents (transaction 2, the event's details, built by the
 * stub for the adapter's ActivityReference).
 */
public final class InfoWindowAdapterWrapper extends InfoWindowAdapterStub implements GoogleMap.InfoWindowAdapter {

    public final MapController.MapEventListener adapter;

    public InfoWindowAdapterWrapper(final MapController.MapEventListener adapter) {
        this.adapter = adapter;
    }

    @Override
    public View getInfoWindow(final Marker marker) {
        return viewFor(1, marker);
    }

    @Override
    public View getInfoContents(final Marker marker) {
        return viewFor(2, marker);
    }

    private View viewFor(final int code, final Marker marker) {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(getInterfaceDescriptor());
            data.writeStrongBinder(new MarkerDelegateStub(marker));
            transact(code, data, reply, 0);
            reply.readException();
            return (View) EventWrapper.unwrap(IObjectWrapper.Stub.asInterface(reply.readStrongBinder()));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
