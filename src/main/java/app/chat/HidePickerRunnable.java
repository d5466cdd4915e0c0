/*
 * Calls the fragment's dismissDialog. AttachmentHandler posts it when a location is picked, before
 * that location is sent.
 */
package app.chat;

public final class HidePickerRunnable implements Runnable {
    public final AttachmentHandler attachmentHandler;

    public HidePickerRunnable(AttachmentHandler attachmentHandler) {
        this.attachmentHandler = attachmentHandler;
    }

    @Override
    public final void run() {
        attachmentHandler.fragment.dismissDialog();
    }
}
