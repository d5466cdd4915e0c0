/*
 * Feeds a media transfer's start, progress and completion into one DownloadProgress, and posts
 * that same object to LiveData after each step, so observers keep receiving the shared instance.
 */
package app.service;

import androidx.lifecycle.MutableLiveData;
import app.media.DownloadProgress;
import com.twilio.conversations.ProgressListener;

public final class MediaProgressListener implements ProgressListener {
    public final DownloadProgress transfer;
    public final long totalBytes;
    public final MutableLiveData progressLiveData;

    @Override
    public final void onCompleted(String str) {
        DownloadProgress downloadProgress = this.transfer;
        // On completion the done count is set to the total, so the final state reads as full
        // whatever the last progress value was.
        downloadProgress.bytesDone = downloadProgress.bytesTotal;
        downloadProgress.state = DownloadProgress.DownloadState._complete_;
        this.progressLiveData.postValue(downloadProgress);
    }

    @Override
    public final void onProgress(long j) {
        // postValue lets these callbacks come from any thread; observers get the value on the main
        // thread, and posts that come close together may arrive as one.
        this.transfer.update(j, this.totalBytes);
        this.progressLiveData.postValue(this.transfer);
    }

    @Override
    public final void onStarted() {
        this.transfer.update(0L, this.totalBytes);
        this.progressLiveData.postValue(this.transfer);
    }

    public MediaProgressListener(DownloadProgress downloadProgress, long j, MutableLiveData liveData) {
        this.transfer = downloadProgress;
        this.totalBytes = j;
        this.progressLiveData = liveData;
    }
}
