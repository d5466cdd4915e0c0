package app.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving end of a Binder interface of the maps library (copied from it): a call checks the
 * interface token and goes to dispatchTransaction; the Binder's own transactions (ping, dump,
 * interface) keep the default handling.
 */
public abstract class BaseStub extends Binder implements IInterface {

    /** revision: of the library interface the subclass speaks; the maps interfaces here are 1. */
    protected BaseStub(final String descriptor, final int revision) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /** Handles one call of the interface; false for a code it does not know. */
    public abstract boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags);

    @Override
    protected boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags)
            throws RemoteException {
        if (code > LAST_CALL_TRANSACTION) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            data.enforceInterface(getInterfaceDescriptor());
        }
        return dispatchTransaction(code, data, reply, flags);
    }
}
