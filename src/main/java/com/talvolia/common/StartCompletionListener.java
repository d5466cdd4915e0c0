/*
 * Completion listener that follows a successful start with a sync, so the caller's listener
 * receives the sync outcome, passed through a CallbackAdapter, rather than the start outcome.
 */
package com.talvolia.common;

import com.mivaren.context.CompletionListener;

import app.startup2.CallbackAdapter;

public final class StartCompletionListener implements CompletionListener {
    public final BWApplication application;
    public final CompletionListener listener;

    public final void OnSuccess() {
        BWApplication app = this.application;
        CompletionListener completion = this.listener;


        int state = BWApplication.state;

        app.sync(true, new CallbackAdapter(completion));

    }

    public StartCompletionListener(BWApplication application,
                                   CompletionListener listener) {
        super();
        this.application = application;
        this.listener = listener;
    }

    /**
     * A failed start is forwarded unchanged and no sync is attempted.
     */
    public final void OnFail(int errorCode, String message) {
        this.listener.OnFail(errorCode, message);
    }
}
