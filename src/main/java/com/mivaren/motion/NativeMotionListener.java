/*
 * Java side of a native motion listener holding an opaque handle; it maps incoming activity codes
 * to MotionType ordinals for native code and leaves comparison and cleanup to native methods.
 */
package com.mivaren.motion;

public class NativeMotionListener implements Comparable {
    private static final String LOG_AREA = "NativeMotionListener";
    public enum MotionType {
        Unknown,
        Stationary,
        Tilting,
        Standing,
        Walking,
        Running,
        Cycling,
        Automotive,
    }
    public enum MotionConfidence {
        Low,
        Medium,
        High,
    }

    private long handle;
    public NativeMotionListener(long handle){
        this.handle = handle;
    }

    @Override
    public void finalize() throws Throwable {
        FreeNative();
        super.finalize();
    }

    /**
     * Codes 0, 1, 2, 3, 5, 7 and 8 are mapped, and any other code, 4 included, stays Unknown; for
     * example 7 becomes Walking, so native code gets ordinal 4.
     */
    public void OnMotionChange(int activity, double confidence, long timestamp) {
        MotionType ct = MotionType.Unknown;
        switch (activity){
            case 0: ct = MotionType.Automotive; break;
            case 1: ct = MotionType.Cycling; break;
            case 2: ct = MotionType.Standing; break;
            case 3: ct = MotionType.Stationary; break;
            case 5: ct = MotionType.Tilting; break;
            case 7: ct = MotionType.Walking; break;
            case 8: ct = MotionType.Running; break;
        }

        OnMotionChange(handle, ct.ordinal(), confidence, timestamp);

    }
    private native void OnMotionChange(long handle, int activity, double confidence, long timestamp);

    private native int NativeCompare(NativeMotionListener e);
    @Override
    public int compareTo(Object o){
        NativeMotionListener e = (NativeMotionListener)o;
        return this.NativeCompare(e);
    }

    /**
     * Frees the native part of the listener
     */
    private native void FreeNative();


}
