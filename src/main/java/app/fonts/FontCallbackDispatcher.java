/*
 * Turns a FontLoadResult into a runnable posted on the stored Handler, so the font callback
 * reached through callbackHolder runs on that handler's thread.
 */
package app.fonts;

import android.graphics.Typeface;
import android.os.Handler;

import app.journeys.store.l_2;

public final class FontCallbackDispatcher {
    public final l_2 callbackHolder;
    public final Handler handler;

    public FontCallbackDispatcher(l_2 callbackHolder, Handler handler) {
        this.callbackHolder = callbackHolder;
        this.handler = handler;
    }

    public final void dispatchResult(FontLoader.FontLoadResult result) {
        int status = result.status;
        // Status 0 carries a typeface; any other status, such as -1, -2 or -3 from FontLoader,
        // takes the error path with the code unchanged.
        if (status == 0) {
            Typeface typeface = result.typeface;
            this.handler.post(new TypefaceResultRunnable(this.callbackHolder, typeface));
            return;
        }
        this.handler.post(new FontErrorRunnable(this.callbackHolder, status));
    }
}
