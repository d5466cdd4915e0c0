/*
 * Connects the download of one sound file to a SoundFiles callback. Progress is only logged.
 * Errors are logged and forwarded as a failure message. Completion reports success only if the
 * file then has a share URI on this device. With a null callback, errors and completion are only
 * logged.
 */
package app.core;

import android.content.Context;

import com.mivaren.context.Diag;

import app.download.DownloadManager;
import app.ui.LogHelper;

public final class SoundDownloadListener implements DownloadManager.DownloadListener {

    public final SoundFiles.Callback callback;
    public final SoundFiles.SoundFile soundFile;
    public final Context context;

    public SoundDownloadListener(SoundFiles.Callback callback, SoundFiles.SoundFile soundFile, Context context) {
        this.callback = callback;
        this.soundFile = soundFile;
        this.context = context;
    }

    @Override
    public void onUpdate(int progress) {
        Diag.d("SoundNotificationHelper", "Download onUpdate: " + progress +"%");
    }

    @Override
    public void onError(String error) {
        LogHelper.log("Download onError: ", error,"SoundNotificationHelper");
        if (callback == null)
            return;
        callback.onFailure("Download onError: " + error);
    }

    @Override
    public void onComplete() {
        Diag.d("SoundNotificationHelper", "Download onComplete");
        if (callback == null)
            return;
        // A finished download that still has no share URI is reported as a failure, so onSuccess
        // only ever receives a shareable file.
        if (soundFile.getShareUri(context) != null) {
            callback.onSuccess(soundFile);
        } else {
            callback.onFailure("Can't get the file uri on the device");
        }
    }
}
