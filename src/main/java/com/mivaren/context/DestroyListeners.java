/*
 * Holds DestroyListener callbacks in insertion order, duplicates included, and OnDestroyed calls
 * each in that order without removing any. Add, Clear and dispatch all lock the same deque.
 */
package com.mivaren.context;

import java.util.ArrayDeque;

public class DestroyListeners
{
    private final ArrayDeque<DestroyListener> listeners = new ArrayDeque<>();

    public void Add(DestroyListener listener)
    {
        synchronized (listeners)
        {
            listeners.addLast(listener);
        }
    }

    public void Clear()
    {
        synchronized (listeners)
        {
            listeners.clear();
        }
    }

    public void OnDestroyed()
    {
        synchronized (listeners)
        {
            for (DestroyListener listener : listeners)
            {
                listener.OnDestroyed();
            }
        }
    }
}
