/*
 * Fans a completion result out to listeners in the order they were added. Every method locks the
 * same deque, so adding, clearing and notifying from different threads do not interleave.
 * Listeners run while that lock is held, so another thread calling Add or Clear waits until the
 * loop ends.
 */
package com.mivaren.context;

import java.util.ArrayDeque;

public class CompletionListeners {
  private final ArrayDeque<CompletionListener> lstnrs;

  public CompletionListeners() {
    lstnrs = new ArrayDeque<CompletionListener>();
  }

  public void Add(CompletionListener lstnr) {
    synchronized(lstnrs) { lstnrs.addLast(lstnr); }
  }

  public void Clear() {
    synchronized(lstnrs) { lstnrs.clear(); }
  }

  public void OnFail(int code, String msg) {
    synchronized(lstnrs) {
      // Listeners stay registered after being notified, so a later OnFail or OnSuccess reaches
      // them again until Clear runs.
      for (CompletionListener lstnr: lstnrs) {
        lstnr.OnFail(code, msg);
      }
    }
  }

  public void OnSuccess() {
    synchronized(lstnrs) {
      for (CompletionListener lstnr: lstnrs) {
        lstnr.OnSuccess();
      }
    }
  }
}
