package app.preview;

import app.core.EntryCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a web page's preview: its Open Graph title, description and image (og:title,
 * og:description, og:image), falling back to the page's title and description meta tags.
 */
public final class LinkPreviewParser {
    /** Only the start of a page is read; the head tags come first. */
    static final int MAX_BYTES = 64 * 1024;
    static final int TIMEOUT_MS = 10000;

    /** The entry (title, description, image URL, the link) for the page at url. */
    public EntryCache.CacheEntry parse(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while (out.size() < MAX_BYTES && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return fromHtml(url, new String(out.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            connection.disconnect();
        }
    }

    static EntryCache.CacheEntry fromHtml(String url, String html) {
        String title = meta(html, "og:title");
        if (title == null) {
            Matcher matcher = Pattern.compile("<title[^>]*>([^<]*)</title>", Pattern.CASE_INSENSITIVE).matcher(html);
            title = matcher.find() ? matcher.group(1).trim() : null;
        }
        String description = meta(html, "og:description");
        if (description == null) {
            description = meta(html, "description");
        }
        return new EntryCache.CacheEntry(title, description, meta(html, "og:image"), url);
    }

    /** The content of the meta tag with that property or name, attributes in either order. */
    static String meta(String html, String key) {
        String quoted = Pattern.quote(key);
        Matcher matcher = Pattern.compile("<meta[^>]+(?:property|name)=[\"']" + quoted + "[\"'][^>]*content=[\"']([^\"']*)[\"']"
                + "|<meta[^>]+content=[\"']([^\"']*)[\"'][^>]*(?:property|name)=[\"']" + quoted + "[\"']", Pattern.CASE_INSENSITIVE).matcher(html);
        if (!matcher.find()) {
            return null;
        }
        return matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
    }
}
