package app.service;

/**
 * The delayed stop that ChatService.onStart posts: a minute after the app went to the background
 * the chat client shuts down, keeping its push registration, unless onAttach cancelled it first.
 */
public final class ShutdownRunnable implements Runnable {
    public final ChatService chatService;

    public ShutdownRunnable(ChatService chatService) {
        this.chatService = chatService;
    }

    @Override
    public void run() {
        this.chatService.pendingShutdown = null;
        this.chatService.stop(false);
    }
}
