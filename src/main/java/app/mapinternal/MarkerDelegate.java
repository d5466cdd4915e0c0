package app.mapinternal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * A map marker as the info window transactions hand it over (the library's marker delegate):
 * what the app tagged it with.
 */
public interface MarkerDelegate extends IInterface {

    IObjectWrapper getTag() throws RemoteException;
}
