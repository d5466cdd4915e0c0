package app.ui;

import android.database.sqlite.SQLiteDatabase;

import com.talvolia.activities.DeepLinkActivity;
import com.talvolia.common.BWApplication.BWApplicationListener;
import com.google.firebase.crashlytics.internal.common.Utils;
import com.google.firebase.encoders.EncodingException;
import com.mivaren.context.Diag;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import app.ui2.BaseFragment;
import app.ui2.LoginFragment;

/**
 * Handles multiple interface implementations based on mode.
 */
public final class MultiTaskCallback implements BWApplicationListener, z3.a_2.a_3, y3.t_2.a_2, i5.c_2 {
    /**
     * mode picks which behaviour runs and fixes the type target must have. A mismatch fails with
     * ClassCastException at the cast.
     */
    public final int mode;
    public final Object target;

    public MultiTaskCallback(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onLogoutResult(boolean success) {
        // Mode 0 expects a DeepLinkActivity as target. Every other mode expects a LoginFragment.
        switch (mode) {
            case 0: // DeepLinkActivity logout callback
                DeepLinkActivity activity = (DeepLinkActivity) target;
                Diag.d("DeepLinkActivity", "Deep Link: logged out -> " + (success ? "SUCCESS" : "ERROR"));
                if (success) {
                    activity.finishWithResult(true, "Logout success");
                } else {
                    activity.finishWithResult(false, "Logout failed");
                }
                break;
            default: // LoginFragment logout callback
                BaseFragment fragment = (LoginFragment) target;
                fragment.runOnUiThreadSafe(new androidx.emoji2.text.l_2(fragment, 4));
                break;
        }
    }

    @Override
    public Object a_6() {
        return ((y3.d_2) target).j();
    }

    @Override
    public Object then(i5.j_2 task) {
        return Utils.b((i5.k_2) target, task);
    }

    /**
     * Mode 2 sends a request built from input. Every other mode treats input as an SQLiteDatabase.
     */
    @Override
    public Object apply(Object input) {
        try {
            switch (mode) {
                case 2: // CctTransportBackend request
                    p3.b_2 backend = (p3.b_2) target;
                    p3.b_2.a_2 request = (p3.b_2.a_2) input;

                    d.d_2.f("CctTransportBackend", "Making request to: %s", request.a);
                    HttpURLConnection connection = (HttpURLConnection) request.a.openConnection();
                    // The connect timeout is fixed at 30 s. The read timeout comes from the
                    // target.
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(backend.g);
                    connection.setDoOutput(true);
                    // Redirects are not followed, so 301, 302 and 307 reach the status check below
                    // with their Location header intact.
                    connection.setInstanceFollowRedirects(false);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.1.2"));
                    // The body is gzip-compressed, and this header tells the server so.
                    connection.setRequestProperty("Content-Encoding", "gzip");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept-Encoding", "gzip");
                    String str = request.c;
                    // The API key header is sent only when a key is present.
                    if (str != null) {
                        connection.setRequestProperty("X-Goog-Api-Key", str);
                    }
                    // ConnectException and UnknownHostException are IOExceptions, so their clause
                    // must stay ahead of the IOException one. Connection failures map to 500;
                    // encoding and other write failures map to 400.
                    try {
                        OutputStream out = connection.getOutputStream();
                        try {
                            GZIPOutputStream zipStream = new GZIPOutputStream(out);
                            // On failure, the gzip stream and then the output stream are closed.
                            // Close errors are kept as suppressed exceptions of the first one.
                            try {
                                backend.a.encode(request.b, new BufferedWriter(new OutputStreamWriter(zipStream)));
                            } catch (Throwable th) {
                                try {
                                    zipStream.close();
                                } catch (Throwable th2) {
                                    th.addSuppressed(th2);
                                }
                                throw th;
                            }
                            // Closing the gzip stream writes the gzip trailer; without it the body
                            // is incomplete.
                            zipStream.close();
                        } catch (Throwable th) {
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (Throwable th2) {
                                    th.addSuppressed(th2);
                                }
                            }
                            throw th;
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (ConnectException | UnknownHostException e2) {
                        d.d_2.h("CctTransportBackend", "Couldn't open connection, returning with 500", e2);
                        return new p3.b_2.b_3(500, null, 0L);
                    } catch (EncodingException | IOException e3) {
                        d.d_2.h("CctTransportBackend", "Couldn't encode request, returning with 400", e3);
                        return new p3.b_2.b_3(400, null, 0L);
                    }
                    // This blocks until the server answers the posted body.
                    int responseCode = connection.getResponseCode();
                    d.d_2.t("Status Code: " + responseCode);
                    d.d_2.t("Content-Type: " + connection.getHeaderField("Content-Type"));
                    d.d_2.t("Content-Encoding: " + connection.getHeaderField("Content-Encoding"));
                    // Redirects return the Location URL. If that header is missing, new URL fails
                    // and the exception propagates.
                    if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
                        // Any other non-200 code returns without reading the body, with timestamp
                        // 0.
                        if (responseCode != 200) {
                            return new p3.b_2.b_3(responseCode, null, 0L);
                        }
                        p3.b_2.b_3 backendResponse;
                        try (InputStream inStream = connection.getInputStream()) {
                            InputStream responseStream = inStream;
                            // The body is decompressed only when the server marks it gzip.
                            if ("gzip".equals(connection.getHeaderField("Content-Encoding"))) {
                                responseStream = new GZIPInputStream(inStream);
                            }
                            try {
                                long timestamp = ((q3.h_2) q3.n.a(new BufferedReader(new InputStreamReader(responseStream)))).a;
                                backendResponse = new p3.b_2.b_3(responseCode, null, timestamp);
                            } catch (Throwable th) {
                                if (responseStream != null) {
                                    try {
                                        responseStream.close();
                                    } catch (Throwable th2) {
                                        th.addSuppressed(th2);
                                    }
                                }
                                throw th;
                            }
                            if (responseStream != null) {
                                responseStream.close();
                            }
                        }

                        return backendResponse;
                    }
                    return new p3.b_2.b_3(responseCode, new URL(connection.getHeaderField("Location")), 0L);
                default: // clears dropped events and stores the metrics upload time
                    y3.t_2 store = (y3.t_2) target;
                    SQLiteDatabase db = (SQLiteDatabase) input;
                    // The time value is appended to the SQL text as a literal.
                    db.compileStatement("DELETE FROM log_event_dropped").execute();
                    db.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.e.a()).execute();
                    return null;
            }
        } catch (Throwable undeclared) {
            // Lets checked exceptions such as IOException leave apply(), which cannot declare
            // them.
            throw rethrow(undeclared);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original Throwable is thrown unchanged. The return
        // type only lets callers write "throw rethrow(...)".
        throw (T) thrown;
    }
}
