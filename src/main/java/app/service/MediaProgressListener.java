package app.service;

import androidx.lifecycle.q_2;
import app.media.DownloadProgress;
import com.twilio.conversations.ProgressListener;

public final class MediaProgressListener implements ProgressListener {
    public final DownloadProgress transfer;
    public final long totalBytes;
    public final q_2 progressLiveData;

    @Override
    public final void onCompleted(String str) {
        DownloadProgress downloadProgress = this.transfer;
        // Completion sets bytesDone to bytesTotal whatever progress was last reported, so the
        // complete state always shows a full transfer.
        downloadProgress.bytesDone = downloadProgress.bytesTotal;
        downloadProgress.state = DownloadProgress.DownloadState._complete_;
        this.progressLiveData.j(downloadProgress);
    }

    @Override
    public final void onProgress(long j) {
        this.transfer.update(j, this.totalBytes);
        this.progressLiveData.j(this.transfer);
    }

    @Override
    public final void onStarted() {
        // Start reports zero of totalBytes before any progress call arrives.
        this.transfer.update(0L, this.totalBytes);
        this.progressLiveData.j(this.transfer);
    }

    public MediaProgressListener(DownloadProgress downloadProgress, long j, q_2 liveData) {
        this.transfer = downloadProgress;
        this.totalBytes = j;
        this.progressLiveData = liveData;
    }
}
