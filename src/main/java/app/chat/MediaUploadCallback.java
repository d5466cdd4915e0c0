/*
 * Carries the cache path chosen in AttachmentHandler.onImagePicked on to the send step. When the
 * image save reports back, it posts a SendMediaRunnable holding the path and the success flag to
 * the fragment.
 */
package app.chat;

import app.core.ImageSaver;

public final class MediaUploadCallback implements ImageSaver.Callback {
    public final AttachmentHandler attachmentHandler;
    public final String path;

    public MediaUploadCallback(AttachmentHandler attachmentHandler, String path) {
        this.attachmentHandler = attachmentHandler;
        this.path = path;
    }

    @Override
    public final void onSaved(boolean success) {
        attachmentHandler.fragment.runOnUiThreadSafe(new SendMediaRunnable(this, success));
    }
}
