package app.link;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a web page (privacy policy, terms of use) in the browser. The title names the page for
 * the chooser; a missing URL or a device without a browser leaves the screen as it is.
 */
public final class LinkOpener {
    private LinkOpener() {
    }

    public static void open(Context context, String title, String url) {
        if (context == null || url == null || url.isEmpty()) {
            return;
        }
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Intent chooser = Intent.createChooser(view, title);
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (RuntimeException e) {
            // No activity handles web links here.
        }
    }

    public static void openLink(Context context, String title, String url) {
        open(context, title, url);
    }
}
