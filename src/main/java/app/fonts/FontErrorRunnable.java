/*
 * Delivers a font load error code on the posting handler's thread by passing it to d on the object
 * held in field i of the holder.
 */
package app.fonts;

import app.journeys.store.l_2;

public final class FontErrorRunnable implements Runnable {
    public final l_2 callbackHolder;
    public final int errorCode;

    @Override
    public final void run() {
        l_2 callback = this.callbackHolder;
        int errorCode = this.errorCode;
        // The holder must be a d0.e_2.a_2 or this cast throws.
        c0.f_2.d_2 fontCallback = ((d0.e_2.a_2) callback).i;
        // A null i drops the error code.
        if (fontCallback != null) {
            fontCallback.d(errorCode);
        }
    }

    public FontErrorRunnable(l_2 callbackHolder, int i) {
        this.callbackHolder = callbackHolder;
        this.errorCode = i;
    }
}
