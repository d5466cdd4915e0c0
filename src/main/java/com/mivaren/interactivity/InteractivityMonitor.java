/*
 * Turns screen-on and screen-off broadcasts into interactivity events and hands them to every
 * registered listener. A broadcast receiver is registered only while the listener set is
 * non-empty: it is created when the set grows from zero to one and removed when the set empties or
 * OnDestroy runs. A read-write lock lets dispatches read the set while blocking changes to it.
 * QueryInfo skips the receiver and reads the current screen state straight from the power service.
 */
package com.mivaren.interactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.mivaren.cpu.CpuManager;

import java.util.HashSet;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class InteractivityMonitor {

  private static final String LOG_AREA = "InteractivityMonitor";

  private final Context ctx;

  private final CpuManager cpuMgr;

  private final PowerManager pmMgr;
  /**
   * Admits only the two screen actions, which is why the receiver can treat anything other than
   * screen-on as screen-off.
   */
  private final IntentFilter filter;
  /**
   * Non-null only while registered with the context; UnregisterWithPmMgr nulls it so repeated
   * unregister calls do nothing.
   */
  private BroadcastReceiver receiver;

  private final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
  private final HashSet<InteractivityListener> listeners;

  public InteractivityMonitor(Context ctx, CpuManager cpuMgr){
    listeners = new HashSet<>();
    this.ctx = ctx;
    this.cpuMgr = cpuMgr;
    pmMgr = (PowerManager) ctx.getSystemService(ctx.POWER_SERVICE);
    filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    filter.addAction(Intent.ACTION_SCREEN_OFF);
  }

  private void InformListeners(InteractivityInfo info) {
    // The read lock lets several dispatches run at once but keeps RegisterListener and
    // UnregisterListener from changing the set during the loop.
    rwl.readLock().lock();
    // The CPU manager lock is taken and released with the same tag, so it is held for the whole
    // dispatch to all listeners.
    cpuMgr.acquireLock("Interactivity event");
    for (InteractivityListener l : listeners){
      l.OnInteractivityChange(info);
    }
    cpuMgr.releaseLock("Interactivity event");
    rwl.readLock().unlock();
  }

  private void RegisterWithPmMgr(){
    receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())){
          InformListeners(new InteractivityInfo(true));
        } else {
          InformListeners(new InteractivityInfo(false));
        }
      }
    };
    ctx.registerReceiver(receiver, filter);
  }

  /**
   * Called with the write lock held, both when the last listener leaves and from OnDestroy.
   */
  private void UnregisterWithPmMgr(){
    if (receiver != null) {
      ctx.unregisterReceiver(receiver);
      receiver = null;
    }
  }

  public void RegisterListener(InteractivityListener listener) {
    rwl.writeLock().lock();
    // add returns false for a listener already present, so a duplicate never triggers a second
    // receiver registration.
    if (listeners.add(listener)){
      // Size 1 after a successful add means the set was empty, so this is the moment to start
      // receiving broadcasts.
      if (listeners.size() == 1){
        RegisterWithPmMgr();
      }
    }
    rwl.writeLock().unlock();
  }

  public void UnregisterListener(InteractivityListener listener){
    rwl.writeLock().lock();
    if (listeners.remove(listener)) {
      // The receiver is dropped only when the last listener is removed; removing an unknown
      // listener changes nothing.
      if (listeners.size() == 0) {
        UnregisterWithPmMgr();
      }
    }
    rwl.writeLock().unlock();
  }

  public void OnDestroy(){
    rwl.writeLock().lock();
    UnregisterWithPmMgr();
    rwl.writeLock().unlock();
  }

  public InteractivityInfo QueryInfo(){
    return new InteractivityInfo(pmMgr.isScreenOn());
  }
}
