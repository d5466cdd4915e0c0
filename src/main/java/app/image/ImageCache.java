package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.mivaren.context.Diag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Downloaded bitmaps kept in memory (an LRU of an eighth of the heap) and, when Params asks for
 * it, on disk under the app's cache folder, one file per key named by the key's MD5. The shared
 * instance (getInstance) holds the trip map thumbnails; ThemeManager keeps its own for the theme
 * images.
 */
public final class ImageCache {
    public static ImageCache instance;

    public final Params params;
    public final LruCache<String, Bitmap> memoryCache;
    /** Guards diskCache, which stays null until it is opened and after clearCache. */
    public final Object diskCacheLock = new Object();
    public DiskCache diskCache;

    /** Where and how the bitmaps of one cache are kept. */
    public static final class Params {
        public final File diskCacheDir;
        public boolean diskCacheEnabled = true;
        public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
        public int compressQuality = 70;

        public Params(Context context, String uniqueName) {
            this.diskCacheDir = new File(context.getCacheDir(), uniqueName);
        }
    }

    public ImageCache(Params params) {
        this.params = params;
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        this.memoryCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
        openDiskCache();
    }

    /** The cache of the trip map thumbnails, made on first use in the folder "images". */
    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache(new Params(context.getApplicationContext(), "images"));
        }
        return instance;
    }

    public final void openDiskCache() {
        synchronized (this.diskCacheLock) {
            if (this.diskCache == null && this.params.diskCacheEnabled) {
                File dir = this.params.diskCacheDir;
                if (dir.isDirectory() || dir.mkdirs()) {
                    this.diskCache = new DiskCache(dir);
                }
            }
        }
    }

    /** The bitmap stored under key, from memory or else from disk, or null when neither has it. */
    public final Bitmap get(String key) {
        if (key == null) {
            return null;
        }
        Bitmap bitmap = this.memoryCache.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        synchronized (this.diskCacheLock) {
            if (this.diskCache != null) {
                bitmap = this.diskCache.get(hashKeyForDisk(key));
            }
        }
        if (bitmap != null) {
            this.memoryCache.put(key, bitmap);
        }
        return bitmap;
    }

    /** The same lookup as get, under the name that the trip cards use. */
    public final Bitmap getBitmap(String key) {
        return get(key);
    }

    /** Stores the bitmap in memory and, when the disk cache is open, on disk. */
    public final void put(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        this.memoryCache.put(key, bitmap);
        synchronized (this.diskCacheLock) {
            if (this.diskCache != null) {
                try {
                    this.diskCache.put(hashKeyForDisk(key), bitmap, this.params.compressFormat, this.params.compressQuality);
                } catch (IOException e) {
                    Diag.ThrowableString("addBitmapToCache - ", e);
                }
            }
        }
    }

    /**
     * Files are written as soon as a bitmap is added, so there is nothing left to write; the
     * memory copies are dropped, so later reads come from disk.
     */
    public final void flushCache() {
        this.memoryCache.evictAll();
    }

    /** Drops every bitmap, in memory and on disk, then opens an empty disk cache. */
    public final void clearCache() {
        this.memoryCache.evictAll();
        synchronized (this.diskCacheLock) {
            if (this.diskCache != null) {
                this.diskCache.delete();
                this.diskCache = null;
            }
        }
        openDiskCache();
    }

    /** The file name of a key: its MD5 in hex, so any URL or key gives a safe name. */
    public static String hashKeyForDisk(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(key.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(key.hashCode());
        }
    }

    /** One folder of image files, one per hashed key. */
    public static final class DiskCache {
        public final File dir;

        public DiskCache(File dir) {
            this.dir = dir;
        }

        public Bitmap get(String diskKey) {
            File file = new File(this.dir, diskKey);
            return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
        }

        public void put(String diskKey, Bitmap bitmap, Bitmap.CompressFormat format, int quality) throws IOException {
            try (OutputStream out = new FileOutputStream(new File(this.dir, diskKey))) {
                bitmap.compress(format, quality, out);
            }
        }

        public void remove(String diskKey) throws IOException {
            File file = new File(this.dir, diskKey);
            if (file.exists() && !file.delete()) {
                throw new IOException("Cannot delete " + file);
            }
        }

        public void delete() {
            File[] files = this.dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }
}
