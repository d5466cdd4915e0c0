/*
 * Delivers a loaded Typeface on the posting handler's thread by passing it to e on the object held
 * in field i of the holder, which must be a d0.e_2.a_2.
 */
package app.fonts;

import android.graphics.Typeface;

import app.journeys.store.l_2;

public final class TypefaceResultRunnable implements Runnable {
    public final l_2 callbackHolder;
    public final Typeface typeface;

    @Override
    public final void run() {
        l_2 callback = this.callbackHolder;
        Typeface typeface = this.typeface;
        c0.f_2.d_2 fontCallback = ((d0.e_2.a_2) callback).i;
        // When i is null the typeface is dropped.
        if (fontCallback != null) {
            fontCallback.e(typeface);
        }
    }

    public TypefaceResultRunnable(l_2 callbackHolder, Typeface typeface) {
        this.callbackHolder = callbackHolder;
        this.typeface = typeface;
    }
}
