/*
 * Runnable that stops the owning ChatService with false and then clears its pendingShutdown field.
 */
package app.service;

public final class ResetRunnable implements Runnable {
    public final ChatService owner;

    public ResetRunnable(ChatService owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.stop(false);
        this.owner.pendingShutdown = null;
    }
}
