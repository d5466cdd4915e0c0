/*
 * Receives the outcome of a location send started by AttachmentHandler. Success needs no action.
 * Failure posts LocationErrorToastRunnable to the fragment to show an error toast.
 */
package app.chat;

import app.chat.viewmodel.TypingViewModel;

public final class LocationSendCallback implements TypingViewModel.SendResultListener {
    public final AttachmentHandler attachmentHandler;

    public LocationSendCallback(AttachmentHandler attachmentHandler) {
        this.attachmentHandler = attachmentHandler;
    }

    @Override
    public final void onSuccess() {
    }

    @Override
    public final void onFailure() {
        attachmentHandler.fragment.runOnUiThreadSafe(new LocationErrorToastRunnable(this));
    }
}
