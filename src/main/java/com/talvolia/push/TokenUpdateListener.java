/*
 * Receives the result of handing the push token to Engine and logs success or failure under
 * FCMMessageService's tag. The failure code and message are not used.
 */
package com.talvolia.push;

import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;

public final class TokenUpdateListener implements CompletionListener {

    @Override
    public void OnFail(int i, String s) {
        Diag.w(FCMMessageService.class.getSimpleName(), "Failed to update push token on ContextKit");
    }

    @Override
    public void OnSuccess() {
        Diag.d(FCMMessageService.class.getSimpleName(), "Updated push token on ContextKit");
    }

}
