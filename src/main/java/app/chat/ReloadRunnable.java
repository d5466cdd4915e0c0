/*
 * Calls the fragment's ensureDialog. AttachmentHandler.onReload posts it through
 * runOnUiThreadSafe.
 */
package app.chat;

public final class ReloadRunnable implements Runnable {
    public final AttachmentHandler attachmentHandler;

    public ReloadRunnable(AttachmentHandler attachmentHandler) {
        this.attachmentHandler = attachmentHandler;
    }

    @Override
    public final void run() {
        attachmentHandler.fragment.ensureDialog();
    }
}
