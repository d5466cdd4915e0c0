/*
 * Zips a log file or directory into outputPath, then reports on the given looper, or on the main
 * looper when none is given. The posted step dismisses the activity's loading dialog. On success
 * it opens a chooser for an email intent with the diagnostics subject, the account's consumer id
 * in the body and a FileProvider URI attached. On failure it shows an error toast. The callback
 * must be a SettingsFileCallback, since it is cast to one.
 */
package app.media;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.aware360.iDriveAware.R;

import app.core.AccountManager;
import app.core.Executors;
import app.ui.SettingsFileCallback;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipOutputStream;

public final class LogShareTask implements Executors.Task {
    public final FileUtils.ZipCallback callback;
    public final Looper looper;
    public final String outputPath;
    public final String path;

    public LogShareTask(String path, String outputPath, Looper looper, FileUtils.ZipCallback zipCallback) {
        this.path = path;
        this.outputPath = outputPath;
        this.looper = looper;
        this.callback = zipCallback;
    }

    @Override
    public final void run() {
        boolean zipped;
        String sourcePath = this.path;
        String targetPath = this.outputPath;

        File file = new File(sourcePath);
        try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(targetPath));
             ZipOutputStream zipOutputStream = new ZipOutputStream(bufferedOutputStream)) {
            if (file.isDirectory()) {
                // Cutting the parent path keeps the top folder or file name in every entry: path
                // "/data/logs" has parent "/data", so "/data/logs/a.txt" is stored as
                // "/logs/a.txt".
                FileUtils.addDirToZip(zipOutputStream, file, file.getParent().length());
            } else {
                FileUtils.addFileToZip(zipOutputStream, file, file.getParent().length());
            }
            // Closing here finishes the archive before success is recorded; any exception while
            // writing leaves zipped false.
            zipOutputStream.close();
            zipped = true;
        } catch (Exception e) {
            zipped = false;
        }
        final boolean success = zipped;

        Looper looper = this.looper;
        if (looper == null)
            looper = Looper.getMainLooper();

        // The result goes through a Handler so the dialog, activity and toast are touched on the
        // looper's thread rather than the thread that ran the zip.
        new Handler(looper).post(new Runnable() {
            @Override
            public final void run() {
                FileUtils.ZipCallback zipCallback = LogShareTask.this.callback;
                boolean zipSucceeded = success;
                SettingsFileCallback settingsFileCallback = (SettingsFileCallback) zipCallback;
                settingsFileCallback.activity.dismissLoadingDialog();
                Context context;
                if (zipSucceeded) {
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.putExtra("android.intent.extra.EMAIL", new String[]{"support@vendor.example"});
                    intent.putExtra("android.intent.extra.SUBJECT", settingsFileCallback.activity.getResources().getString(R.string.Diagnostics));
                    intent.putExtra("android.intent.extra.TEXT", "ConsumerId: " + AccountManager.getInstance(settingsFileCallback.context).getConsumerId());
                    intent.setType("message/rfc822");
                    // The authority is the package name plus ".file_provider", which must match a
                    // FileProvider declared for the app; the attached file is
                    // settingsFileCallback.file, not outputPath.
                    intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(settingsFileCallback.context, settingsFileCallback.context.getApplicationContext().getPackageName() + ".file_provider", settingsFileCallback.file));
                    Context activityContext = settingsFileCallback.activity;
                    activityContext.startActivity(Intent.createChooser(intent, activityContext.getResources().getString(R.string.choose_application)));
                } else {
                    context = settingsFileCallback.context;
                    Toast makeText = Toast.makeText(context, settingsFileCallback.activity.getString(R.string.error), 1);
                    makeText.setGravity(17, 0, -100);
                    makeText.show();
                }
            }
        });
    }
}
