package app.core;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public final class SoundFiles {
    public static SoundFiles instance;

    /**
     * Pairs a name with a folder. Only folder feeds the file path, so a SoundFile with a name but
     * no folder has no file.
     */
    public static final class SoundFile {
        public String name;
        public String folder;

        public SoundFile(String name, String folder) {
            this.name = name;
            this.folder = folder;
        }

        /**
         * Both fields must be non-null here. Only the pair of empty strings counts as empty.
         */
        public final boolean isEmpty() {
            return this.name.isEmpty() && this.folder.isEmpty();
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

    public interface Callback {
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
