/*
 * Puts a Marker behind a Binder so that the map's info window transactions can ask for its tag.
 * The stub answers transaction 1 with the marker's tag wrapped in an IObjectWrapper. asInterface
 * hands callers a MarkerDelegate: the local object when the binder is in this process, otherwise a
 * Proxy that sends transaction 1 and reads the tag from the reply.
 */
package app.mapinternal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.model.Marker;

import app.binder.BaseProxy;
import app.binder.BaseStub;
import app.wrapper.EventWrapper;

/**
 * A marker of the map behind a Binder, for the info window transactions: the receiving end answers
 * for the marker it holds, and asInterface gives a caller the marker (itself when in the same
 * process, else a proxy).
 */
public final class MarkerDelegateStub extends BaseStub implements MarkerDelegate {

    public static final String DESCRIPTOR = "com.google.android.gms.maps.model.internal.IMarkerDelegate";

    /**
     * Stub and Proxy must use the same code.
     */
    private static final int GET_TAG = 1;

    public final Marker marker;

    public MarkerDelegateStub(final Marker marker) {
        super(DESCRIPTOR, 1);
        this.marker = marker;
    }

    public static MarkerDelegate asInterface(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        // A MarkerDelegate found in this process skips the Proxy and its parcels.
        final IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        return local instanceof MarkerDelegate ? (MarkerDelegate) local : new Proxy(binder);
    }

    @Override
    public IObjectWrapper getTag() {
        return EventWrapper.wrap(marker.getTag());
    }

    @Override
    public boolean dispatchTransaction(final int code, final Parcel data, final Parcel reply, final int flags) {
        // Codes other than GET_TAG are not handled and return false.
        if (code != GET_TAG) {
            return false;
        }
        final IObjectWrapper tag = getTag();
        // The no-exception header goes before the tag, which is written as its binder.
        reply.writeNoException();
        ParcelHelper.writeStrongInterface(reply, tag);
        return true;
    }

    private static final class Proxy extends BaseProxy implements MarkerDelegate {
        Proxy(final IBinder remote) {
            super(remote, DESCRIPTOR, 1);
        }

        @Override
        public IObjectWrapper getTag() throws RemoteException {
            final Parcel reply = transactWithReply(GET_TAG, obtainParcel());
            final IObjectWrapper tag = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
            reply.recycle();
            return tag;
        }
    }
}
