package app.startup2;

import com.mivaren.context.CompletionListener;

/**
 * Completion listener that ignores both success and failure, used where the outcome of an engine
 * call is not awaited.
 */
public final class NoOpCompletionListener implements CompletionListener {
    @Override
    public final void OnSuccess() {
    }

    @Override
    public final void OnFail(int errorCode, String errorMsg) {
    }
}
