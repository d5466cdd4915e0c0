/*
 * Receives the temporary media URL for a message and starts a DownloadManager that writes to
 * downloadPath and reports through DownloadCallback. An empty URL or an error resets the message's
 * media state on ChatService instead, so no download starts.
 */
package app.service;

import app.download.DownloadManager;
import app.util.StringUtils;
import com.twilio.conversations.CallbackListener;
import com.twilio.conversations.ErrorInfo;
import com.twilio.conversations.Message;

public final class MessageMediaListener implements CallbackListener<String> {
    public final MessageDownloadListener job;
    public final String downloadPath;
    /**
     * The media file name from the message; DownloadCallback uses the timestamp instead when it is
     * empty.
     */
    public final String fileName;
    public final Message message;

    @Override
    public final void onSuccess(String url) {
        if (StringUtils.isEmpty(url)) {
            MessageDownloadListener task = this.job;
            task.conversation.resetMediaState(task.messageId);
        } else {
            DownloadManager handler = new DownloadManager(this.job.conversation.context, url, this.downloadPath, new DownloadCallback(this));
            handler.start();
        }
    }

    public MessageMediaListener(MessageDownloadListener task, String path, String name, Message message) {
        this.job = task;
        this.downloadPath = path;
        this.fileName = name;
        this.message = message;
    }

    @Override
    public final void onError(ErrorInfo error) {
        com.twilio.conversations.CallbackListenerDefaults.onError(this, error);
        MessageDownloadListener task = this.job;
        task.conversation.resetMediaState(task.messageId);
    }
}
