/*
 * Bundles the settings screen, a context and a file so that they are available when FileUtils
 * invokes this object as a zip callback.
 */
package app.ui;

import android.content.Context;

import com.talvolia.activities.SettingsActivity;

import java.io.File;

import app.media.FileUtils;

public final class SettingsFileCallback implements FileUtils.ZipCallback {
    public final SettingsActivity activity;
    public final Context context;
    public final File file;

        public SettingsFileCallback(SettingsActivity debugActivity, Context context, File file) {
            this.activity = debugActivity;
            this.context = context;
            this.file = file;
        }
    }
