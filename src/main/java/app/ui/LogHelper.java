/*
 * Logs two strings joined with no separator under the given tag.
 */
package app.ui;

import com.mivaren.context.Diag;

public final class LogHelper {
    public static void log(String str, String str2, String str3) {
        // For example, log("sync KO:", "timeout", "DeepLinkActivity") logs "sync KO:timeout" with
        // tag DeepLinkActivity.
        Diag.d(str3, str + str2);
    }
}
