package app.chat.viewmodel;

import app.service.ChatService;

/**
 * Carries the screen (listener) that waits for a page of older messages, so the loading can end
 * it whether the page came or not.
 */
public final class TypingEventCallback implements ChatService.SyncListener {
    public final TypingViewModel.Listener listener;

    public TypingEventCallback(TypingViewModel.Listener listener) {
        this.listener = listener;
    }
}
