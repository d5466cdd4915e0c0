/*
 * Receives the progress and outcome of one message media download and updates the ChatService
 * state reached through session.job. Progress is posted to the LiveData as a DownloadProgress. On
 * completion the downloaded file goes to MediaCache's executor to be cached. Only once caching
 * succeeds is the waiting listener called, the message removed from mediaDownloads and progress
 * set to 100 of 100. A download or caching failure resets the message's media state instead.
 */
package app.service;

import app.download.DownloadManager;
import app.media.CacheWriteTask;
import app.media.MediaCache;
import app.ui.LogHelper;
import app.util.StringUtils;
import com.mivaren.context.Diag;

import java.io.File;

public final class DownloadCallback implements DownloadManager.DownloadListener {
    public final MessageMediaListener session;

    @Override
    public final void onComplete() {
        Diag.d("ChatService", "Download onComplete");
        final MessageDownloadListener task = session.job;
        // The cache name falls back to the message timestamp as text when the media has no file
        // name, e.g. an empty name with timestamp 1700 gives "1700".
        final String fileName = StringUtils.isEmpty(this.session.fileName) ? String.valueOf(this.session.job.timestamp) : this.session.fileName;
        final MediaCache mediaCache = task.conversation.mediaCache;
        mediaCache.executor.execute(new CacheWriteTask(mediaCache, new File(this.session.downloadPath), task.messageId, fileName, new MediaCache.Listener() {

            public final void onCached(String path, String name) {
                MessageMediaListener session = DownloadCallback.this.session;
                MessageDownloadListener mediaTask = session.job;
                ChatService.MediaFileListener mediaListener = mediaTask.conversation.mediaListeners.get(mediaTask.messageId);
                // The listener registered for this message, if any, gets the cached path and is
                // then removed, so a later download does not call it again.
                if (mediaListener != null) {
                    mediaListener.onDownloaded(path);
                    mediaTask.conversation.mediaListeners.remove(mediaTask.messageId);
                }
                mediaTask.conversation.mediaDownloads.remove(mediaTask.messageId);
                // Progress reaches 100 of 100 only here, after caching, not when the transfer
                // itself ends.
                mediaTask.channel.update(100L, 100L);
                mediaTask.progressData.postValue(mediaTask.channel);
            }

            public final void onFailure(Throwable error) {
                MessageDownloadListener mediaTask = DownloadCallback.this.session.job;
                LogHelper.log("cacheMedia KO: ", String.valueOf(error), "ChatService");
                mediaTask.conversation.resetMediaState(mediaTask.messageId);
            }
        }));
    }

    @Override
    public final void onProgress(int progress) {
        Diag.d("ChatService", "Download onUpdate: " + progress + "%");
        MessageDownloadListener mediaTask = session.job;
        // Progress is a percentage, so the total stays 100; e.g. 40 posts 40 of 100.
        mediaTask.channel.update(progress, 100L);
        mediaTask.progressData.postValue(mediaTask.channel);
    }

    @Override
    public final void onError(String message) {
        LogHelper.log("Download onError: ", message, "ChatService");
        MessageDownloadListener task = session.job;
        task.conversation.resetMediaState(task.messageId);
    }

    public DownloadCallback(MessageMediaListener media) {
        session = media;
    }
}
