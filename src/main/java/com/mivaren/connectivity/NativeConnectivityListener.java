/*
 * Wraps a native connectivity listener handle so Java code can deliver connectivity changes to it
 * and keep it in a TreeSet. Ordering and equality both come from the native NativeCompare, and
 * finalization frees the native side.
 */
package com.mivaren.connectivity;

public class NativeConnectivityListener implements Comparable
{
    //================= Local Variables ====================

    public  long                   nativeHandle;

    //================= Local Functions ====================

    private native void            NativeOnChange(
        long                       native_handle,
        ConnectivityInfo           info
    );

    private native int             NativeCompare(
        NativeConnectivityListener o
    );

    private native void            FreeNative();

    //=============== Interface Implementation =============

    public void                    OnChange(
        ConnectivityInfo           info
    )
    {
        NativeOnChange(nativeHandle, info);
    }

    @Override
    public int                     compareTo(
        Object                     o
    )
    {
        // TreeSet uses this result for both ordering and duplicate detection, so two listeners
        // that compare as 0 count as one; an argument that is not a listener throws
        // ClassCastException.
        return NativeCompare((NativeConnectivityListener)o);
    }


    //=============== Constructor & Destructor ==============

    @Override
    public void                    finalize() throws Throwable
    {
        FreeNative();
        super.finalize();
    }

    public NativeConnectivityListener(
        long                       h
    )
    {
        nativeHandle = h;
    }
}
