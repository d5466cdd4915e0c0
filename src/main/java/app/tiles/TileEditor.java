package app.tiles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and writes tiles of the cache directory, one PNG file a key. put stages a tile and commit
 * writes the staged ones, each to a temporary file first, so a reader never sees half a tile.
 */
public final class TileEditor {

    public final File directory;

    private final Map<String, Bitmap> staged = new LinkedHashMap<>();

    public TileEditor(final File directory) {
        this.directory = directory;
    }

    public void put(final String key, final BitmapDrawable drawable) {
        staged.put(key, drawable.getBitmap());
    }

    /** Writes the staged tiles; one that cannot be written is left out. */
    public void commit() {
        directory.mkdirs();
        for (final Map.Entry<String, Bitmap> tile : staged.entrySet()) {
            final File file = fileOf(tile.getKey());
            final File partial = new File(directory, file.getName() + ".part");
            try (OutputStream out = new FileOutputStream(partial)) {
                tile.getValue().compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                partial.delete();
                continue;
            }
            if (!partial.renameTo(file)) {
                partial.delete();
            }
        }
        staged.clear();
    }

    /** The tile cached under the key, or null. */
    public Bitmap get(final String key) {
        final File file = fileOf(key);
        return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    private File fileOf(final String key) {
        return new File(directory, key.replaceAll("[^A-Za-z0-9._-]", "_") + ".png");
    }
}
