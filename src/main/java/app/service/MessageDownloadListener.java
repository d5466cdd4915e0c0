/*
 * Starts a message media download once the Twilio Conversations message has been fetched. A
 * message without media, or a fetch error, resets the message's media state on ChatService. A
 * message with media has its temporary URL requested and handed to a MessageMediaListener. The
 * fields carry the shared progress object, its LiveData and the message timestamp on to the later
 * steps.
 */
package app.service;

import app.media.DownloadProgress;
import com.twilio.conversations.CallbackListener;
import com.twilio.conversations.ErrorInfo;
import com.twilio.conversations.Message;

public final class MessageDownloadListener implements CallbackListener<Message> {
    public final ChatService conversation;
    public final String messageId;
    public final DownloadProgress channel;
    public final androidx.lifecycle.MutableLiveData progressData;
    public final long timestamp;

    @Override
    public final void onSuccess(Message message) {
        if (!message.hasMedia()) {
            this.conversation.resetMediaState(this.messageId);
            return;
        }
        String fileName = message.getMediaFileName();
        // Each message downloads into its own folder under the app cache, e.g.
        // <cache>/messaging/<messageId>.
        String dirPath = this.conversation.context.getCacheDir().getPath() + "/messaging/" + this.messageId;
        message.getMediaContentTemporaryUrl(new MessageMediaListener(this, dirPath, fileName, message));
    }

    @Override
    public final void onError(ErrorInfo error) {
        this.conversation.resetMediaState(this.messageId);
    }

    public MessageDownloadListener(ChatService conversation, String messageId, DownloadProgress channel, androidx.lifecycle.MutableLiveData progressData, long updatedAt) {
        this.conversation = conversation;
        this.messageId = messageId;
        this.channel = channel;
        this.progressData = progressData;
        this.timestamp = updatedAt;
    }

}
