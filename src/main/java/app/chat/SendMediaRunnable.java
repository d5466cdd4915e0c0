/*
 * Sends a saved image as a media message once the save step reports back; MediaUploadCallback
 * posts it through runOnUiThreadSafe. It reads the JPEG at the stored path and sends it to the
 * current conversation with the attribute notif=true. Upload progress goes into the conversation's
 * progress LiveData, which MessagesFragment shows as its upload bar.
 */
package app.chat;

import androidx.lifecycle.MutableLiveData;

import com.twilio.conversations.Attributes;
import com.twilio.conversations.Conversation;

import app.chat.viewmodel.TypingViewModel;
import app.media.DownloadProgress;
import app.service.ChatService;
import app.service.MediaProgressListener;
import app.service.MessageSendListener;
import app.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public final class SendMediaRunnable implements Runnable {
    public final MediaUploadCallback uploadCallback;
    /**
     * false when the save step failed. The runnable then only shows the error toast.
     */
    public final boolean success;

    public SendMediaRunnable(MediaUploadCallback uploadCallback, boolean success) {
        this.uploadCallback = uploadCallback;
        this.success = success;
    }

    @Override
    public final void run() {
        // Set only after sendMessage has been called. The send's own outcome goes to
        // MessageSendListener, not to this flag, and any path that leaves it false ends in the
        // error toast.
        boolean sendResult = false;
        if (success == true) {
            TypingViewModel model = uploadCallback.attachmentHandler.fragment.viewModel;
            String path = uploadCallback.path;
            String conversationId = model.conversationId.getValue();
            if (!StringUtils.isEmpty(conversationId)) {
                ChatService chatService = model.chatService;
                Conversation conversation = chatService.findConversation(conversationId);
                MutableLiveData<DownloadProgress> progressData = (MutableLiveData) chatService.getProgressState(conversationId);
                // A null progress value also skips the send and ends in the error toast.
                DownloadProgress progress = progressData.getValue();
                // Only one upload per conversation at a time
                if (conversation != null && progress != null && progress.state != DownloadProgress.DownloadState._progress_) {
                    try {
                        File file = new File(path);
                        long length = file.length();
                        // A missing or empty file has length 0, so the stream is never opened for
                        // it and the progress state is reset.
                        if (length > 0L) {
                            FileInputStream stream = new FileInputStream(path);
                            JSONObject attributes = new JSONObject();
                            attributes.put("notif", "true");
                            conversation.sendMessage(com.twilio.conversations.Message.options()
                                    .withAttributes(new Attributes(attributes)).withMedia(stream, "image/jpeg")
                                    .withMediaFileName(file.getName())
                                    .withMediaProgressListener(new MediaProgressListener(progress, length, progressData)),
                                    new MessageSendListener(chatService, conversationId));
                            sendResult = true;
                        } else {
                            chatService.resetProgressState(conversationId);
                        }
                    } catch (FileNotFoundException | JSONException e) {
                        // A file that is gone when opened, or a JSON failure, resets the progress
                        // state and falls through to the toast.
                        chatService.resetProgressState(conversationId);
                    }
                }
            }
        }
        if (sendResult == false) {
            uploadCallback.attachmentHandler.fragment.runOnUiThreadSafe(new MediaErrorToastRunnable(this));
        }
    }
}
