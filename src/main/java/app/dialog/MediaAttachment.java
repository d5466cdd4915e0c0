package app.dialog;

/**
 * The media of a chat message (media_* columns): the chat service's media sid, its MIME type,
 * file name and size in bytes. The file itself is fetched on demand into the media cache.
 */
public final class MediaAttachment {
    public final String sid;
    public final String mimeType;
    public final String fileName;
    public final long size;

    public MediaAttachment(String sid, String mimeType, String fileName, long size) {
        this.sid = sid;
        this.mimeType = mimeType;
        this.fileName = fileName;
        this.size = size;
    }

    /** Pictures get an image bubble; any other media is shown as a file. */
    public boolean isImage() {
        return mimeType != null && mimeType.startsWith("image/");
    }
}
