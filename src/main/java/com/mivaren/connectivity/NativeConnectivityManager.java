/*
 * Fans connectivity broadcasts out to native listeners. Register and Unregister maintain a TreeSet
 * of listeners keyed by native handle. When the set goes from empty to one listener a broadcast
 * receiver is installed, and when it goes back to empty the receiver is removed. Each broadcast
 * builds a ConnectivityInfo through QueryInfo and hands it to every listener under the shared
 * lock. The application context is held only weakly, and every use checks whether it is still
 * there.
 */
package com.mivaren.connectivity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mivaren.context.Diag;
import com.mivaren.cpu.CpuManager;

import java.lang.ref.WeakReference;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;

public class NativeConnectivityManager
{
    //================= Local Constants ====================

    private static final String      LOG_AREA = "NativeConnectivityManager";

    //================= Local Variables ====================

    private final ReentrantLock      lock = new ReentrantLock();
    private final TreeSet<NativeConnectivityListener> listeners = new TreeSet<>();

    /**
     * If the context has been collected, receiver registration is skipped and QueryInfo returns a
     * default ConnectivityInfo.
     */
    private final WeakReference<Context> wContext;
    private BroadcastReceiver           connectivityReceiver = null;

    //================= Local Functions ====================

    private void InformListeners(
        ConnectivityInfo coninfo
        )
    {
        // Holding the lock while calling into native code keeps Register and Unregister on other
        // threads from changing the set during iteration.
        lock.lock();
        for (NativeConnectivityListener l : listeners) {
            l.OnChange(coninfo);
        }

        lock.unlock();
    }


    private void RegisterWithConnMgr()
    {
        // Clearing any earlier receiver first keeps at most one receiver registered.
        UnregisterWithConnMgr();

        connectivityReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(
                Context context,
                Intent intent
                )
            {
                InformListeners(QueryInfo());
            }
        };

        Context context = wContext.get();
        if (context != null) {
            context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }


    private void UnregisterWithConnMgr()
    {
        if (connectivityReceiver != null) {
            Context context = wContext.get();
            if (context != null) {
                context.unregisterReceiver(connectivityReceiver);
            }
         // Reset even when the context is gone, so the next RegisterWithConnMgr starts from a
         // clean state.
         connectivityReceiver = null;
        }
    }

    @SuppressLint("HardwareIds")
    public ConnectivityInfo QueryInfo()
    {
        // The defaults are returned unchanged when the context is gone, the service is missing, no
        // network is active, or the lookup throws.
        ConnectivityInfo info = new ConnectivityInfo();

        Context context = wContext.get();
        if (context != null) {
            ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return info;
            }

            try {
                NetworkInfo in = cm.getActiveNetworkInfo();

                if (in != null) {
                    info.type = in.getType();
                    info.connected = in.isConnected();
                }
            } catch (Exception e) {
                Diag.w(LOG_AREA, new StringBuilder().append("Unable to retreive Active Network Info").append(e.toString()).toString());
            }
        }
        return info;
    }

    //=============== Interface Implementation ============

    public void                      Register(long h)
    {
        NativeConnectivityListener listener = new NativeConnectivityListener(h);
        lock.lock();
        // add returns false when a listener comparing equal to this one is already present, so a
        // duplicate handle neither grows the set nor re-registers the receiver.
        boolean first = listeners.add(listener);
        Diag.d(LOG_AREA, new StringBuilder().append("Registering new listener ").append(listeners.size()).toString());
        // The receiver is installed only when the set goes from 0 to 1 listener; later listeners
        // share it.
        if (first && listeners.size() == 1) {
            Diag.d(LOG_AREA, "Registering with connection manager.");
            RegisterWithConnMgr();
        }
        lock.unlock();
    }

    public void                      Unregister(long h)
    {
        // A new listener with the same handle serves as the lookup key, relying on NativeCompare
        // to match it with the stored one.
        NativeConnectivityListener listener = new NativeConnectivityListener(h);
        lock.lock();
        boolean last = listeners.remove(listener);
        Diag.d(LOG_AREA, new StringBuilder().append("Unregistering listener ").append(listeners.size()).toString());
        if (last && listeners.size() == 0) {
            Diag.d(LOG_AREA, "Unregistering with connection manager.");
            UnregisterWithConnMgr();
        }
        lock.unlock();
    }

    //============ Callback Of Context Dependencies ========

    public void                      OnDestroy() {
        // Drops the broadcast receiver under the lock but leaves the listener set as it is.
        lock.lock();
        UnregisterWithConnMgr();
        lock.unlock();
    }

    //============== Constructor & Destructor =============

    public NativeConnectivityManager(
        Context                      context,
        CpuManager                   cpuManager
    )
    {
        wContext = new WeakReference<Context>(context.getApplicationContext());
    }
}
