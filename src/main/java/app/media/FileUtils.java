/*
 * Recursive file helpers: one deletes a tree, the others write files into a zip stream with entry
 * names taken relative to a prefix.
 */
package app.media;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class FileUtils {
    public interface ZipCallback {
    }

    /**
     * Children are deleted first because File.delete fails on a directory that still holds
     * anything.
     */
    public static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    public static void addFileToZip(ZipOutputStream zipOutputStream, File file, int prefixLength) throws IOException {
        byte[] buffer = new byte[8192];

        String path = file.getPath();
        // The entry name drops the first prefixLength characters; example: "/data/logs/a.txt" with
        // prefix "/data" (length 5) gives "/logs/a.txt".
        String entryName = path.substring(prefixLength);
        ZipEntry zipEntry = new ZipEntry(entryName);
        zipEntry.setTime(file.lastModified());

        zipOutputStream.putNextEntry(zipEntry);

        BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
        try {
            while (true) {
                int read = bufferedInputStream.read(buffer, 0, 8192);
                if (read != -1) {
                    zipOutputStream.write(buffer, 0, read);
                } else {
                    bufferedInputStream.close();
                    return;
                }
            }
        } finally {
            bufferedInputStream.close();
        }
    }

    /**
     * Only files become entries, so empty directories leave no trace in the archive; the same
     * prefixLength is passed down so every name stays relative to one root.
     */
    public static void addDirToZip(ZipOutputStream zipOutputStream, File file, int prefixLength) throws IOException {
        File[] listFiles = file.listFiles();

        for (File child : listFiles) {
            if (child.isDirectory()) {
                addDirToZip(zipOutputStream, child, prefixLength);
            } else {
                addFileToZip(zipOutputStream, child, prefixLength);
            }
        }
    }
}
