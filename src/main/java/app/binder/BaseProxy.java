package app.binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Calling end of a Binder interface of the maps library (copied from it): a call's parcel starts
 * with the interface token, and the reply's exception header is read before its payload.
 */
public abstract class BaseProxy implements IInterface {

    private final IBinder remote;

    private final String descriptor;

    /** revision: of the library interface the subclass speaks; the maps interfaces here are 1. */
    protected BaseProxy(final IBinder remote, final String descriptor, final int revision) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /** A parcel for the arguments of a call. */
    protected final Parcel obtainParcel() {
        final Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    /** Sends the call and gives its reply, positioned after the exception header; the caller recycles it. */
    protected final Parcel transactWithReply(final int code, final Parcel data) throws RemoteException {
        final Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException | RemoteException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    protected final void transactWithoutReply(final int code, final Parcel data) throws RemoteException {
        final Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
