/*
 * Receives sign-in callbacks over Binder under the ISignInCallbacks descriptor. onTransact checks
 * the interface token, then reads the typed arguments that each known code carries. Only code 8
 * acts: it posts a SignInResultTask with the account result to the client's handler, so the work
 * runs on that handler's thread. The other known codes read their arguments and reply with no
 * exception. Unknown codes return false.
 */
package app.signin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.ConnectionResult;

import g5.AuthAccountResult;
import g5.RecordConsentResponse;
import g5.ResolveAccountResponse;
import g5.SignInCallbacks;

import i4.SignInClientImpl;
import i4.SignInResultTask;

public class SignInCallbacksStub extends Binder implements IInterface {
    public SignInCallbacksStub() {
        // Registers this object as the local implementation for the descriptor, so
        // queryLocalInterface in the same process returns it directly instead of a proxy.
        this.attachInterface(this, "com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    @Override
    public final boolean onTransact(int code, Parcel inputParcel, Parcel outputParcel, int flags) throws RemoteException {
        // 16777215 is Binder's LAST_CALL_TRANSACTION. Codes above it are system transactions such
        // as interface queries and dumps, which Binder handles itself; if it doesn't, the switch
        // below falls to its default.
        if (code > 16777215) {
            // forward to super
            if (super.onTransact(code, inputParcel, outputParcel, flags)) {
                return true;
            }
        } else {
            // check interface token
            inputParcel.enforceInterface(this.getInterfaceDescriptor());
        }

        // The cast requires the concrete subclass to implement SignInCallbacks; otherwise every
        // non-system transaction throws ClassCastException here.
        SignInCallbacks cb = (SignInCallbacks) this;
        switch (code) {
            // --------------------------------------------------------------------------------
            case 3: {
                ConnectionResult connectionResult = ParcelHelper.readTypedObject(inputParcel, ConnectionResult.CREATOR);
                ResolveAccountResponse resolveAccountResponse = ParcelHelper.readTypedObject(inputParcel, ResolveAccountResponse.CREATOR);
                break;
            }
            // --------------------------------------------------------------------------------
            case 4: {
                Status status = ParcelHelper.readTypedObject(inputParcel, Status.CREATOR);
                break;
            }
            // --------------------------------------------------------------------------------
            case 6: {
                Status status = ParcelHelper.readTypedObject(inputParcel, Status.CREATOR);
                break;
            }
            // --------------------------------------------------------------------------------
            case 7: {
                Status status = ParcelHelper.readTypedObject(inputParcel, Status.CREATOR);
                GoogleSignInAccount account = ParcelHelper.readTypedObject(inputParcel, GoogleSignInAccount.CREATOR);
                break;
            }
            // --------------------------------------------------------------------------------
            case 8: {
                AuthAccountResult accountResult = ParcelHelper.readTypedObject(inputParcel, AuthAccountResult.CREATOR);
                // Code 8 also requires the object to be a SignInClientImpl. The task is posted,
                // not run, so the result is handled on the handler's thread rather than the binder
                // thread.
                SignInClientImpl client = (SignInClientImpl) cb;
                client.handler.post(new SignInResultTask(client, accountResult, 0));
                break;
            }
            // --------------------------------------------------------------------------------
            case 9: {
                RecordConsentResponse consentResponse = ParcelHelper.readTypedObject(inputParcel, RecordConsentResponse.CREATOR);
                break;
            }
            // --------------------------------------------------------------------------------
            default:
                // Returning false without writing a reply tells Binder the code wasn't handled.
                return false;
        }

        // Marks success, so a caller that reads the reply with readException sees no error.
        outputParcel.writeNoException();

        return true;
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }
}
