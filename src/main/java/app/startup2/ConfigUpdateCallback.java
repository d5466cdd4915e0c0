/*
 * Chat state listener that StartupRunnable passes to ChatService.start; every state change,
 * connected or not, calls BWApplication.onChatStateChanged with the application and that service.
 */
package app.startup2;

import com.talvolia.common.BWApplication;

import app.service.ChatService;

public final class ConfigUpdateCallback implements ChatService.StateListener {
    public final BWApplication application;
    /**
     * Holds the same ChatService this callback was started with.
     */
    public final ChatService configManager;

    @Override
    public final void onStateChanged(boolean connected) {
        BWApplication.onChatStateChanged(this.application, this.configManager);
    }

    public ConfigUpdateCallback(BWApplication application, ChatService chatService) {
        this.application = application;
        this.configManager = chatService;
    }
}
