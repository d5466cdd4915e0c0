package app.core;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public final class SoundFiles {
    public static SoundFiles instance;

    /**
     * Pairs the sound's download URL with its file name (folder). Only folder feeds the file path,
     * so a SoundFile with a URL but no folder has no file.
     */
    public static final class SoundFile {
        public String url;
        public String folder;

        public SoundFile(String url, String folder) {
            this.url = url;
            this.folder = folder;
        }

        /**
         * Both fields must be non-null here. Only the pair of empty strings counts as empty.
         */
        public final boolean isEmpty() {
            return this.url.isEmpty() && this.folder.isEmpty();
        }

        /** The file the sound is downloaded to, or null when it has no file path. */
        public final File getLocalFile(Context context) {
            String filePath = getFilePath(context);
            return filePath == null ? null : new File(filePath);
        }

        public final Uri getShareUri(Context context) {
            String filePath = getFilePath(context);
            if (filePath == null) {
                return null;
            }
            File file = new File(filePath);
            if (file.exists()) {
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".file_provider", file);
                // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION. It lets the system UI package
                // read the file behind this URI.
                context.grantUriPermission("com.android.systemui", uri, 1);
                return uri;
            }
            return null;
        }

        /**
         * Returns null when folder is null or empty, or when the sounds directory can't be
         * created. Otherwise folder "a.ogg" gives "<filesDir>/sounds/a.ogg".
         */
        public final String getFilePath(Context context) {
            if (this.folder != null && !this.folder.isEmpty()) {
                File file = new File(context.getFilesDir(), "sounds/");
                if (!file.exists() && !file.mkdirs()) {
                    return null;
                }
                return file.getPath() + '/' + this.folder;
            }
            return null;
        }
    }

    /** Told that a sound file is on the device, or why it could not be downloaded. */
    public interface Callback {
        void onSuccess(SoundFile soundFile);

        /** The failure under its two names; each defaults to the other, so an implementation overrides one. */
        default void onFailure(String error) {
            onError(error);
        }

        default void onError(String error) {
            onFailure(error);
        }
    }

    /**
     * Creates the single instance lazily under the class lock.
     */
    public static synchronized SoundFiles getInstance() {
        SoundFiles soundFiles;
        synchronized (SoundFiles.class) {
            if (instance == null) {
                instance = new SoundFiles();
            }
            soundFiles = instance;
        }
        return soundFiles;
    }
}
