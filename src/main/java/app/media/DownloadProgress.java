/*
 * Tracks one download by key. It starts at zero bytes in _ready_, and each update overwrites both
 * byte counts and moves the state to _progress_; nothing here sets _complete_ or _error_.
 */
package app.media;

public final class DownloadProgress {

    public long bytesDone;
    public long bytesTotal;
    public String key;
    public DownloadState state;

    public DownloadProgress(String key) {
        this.key = key;
        this.bytesDone = 0;
        this.bytesTotal = 0;
        this.state = DownloadState._ready_;
    }

    public final void update(long bytesDone, long bytesTotal) {
        this.bytesDone = bytesDone;
        this.bytesTotal = bytesTotal;
        this.state = DownloadState._progress_;
    }

    public enum DownloadState {
        _ready_,
        _progress_,
        _complete_,
        _error_
    }
}
