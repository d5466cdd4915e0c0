package backend;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import app.core.Config;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * STAND-IN for the app's REST backend (the server behind TlNetworkClient's IdentityApi and
 * UserDataApi), which can't be had here. It is a small HTTP server on loopback (the JDK's
 * HttpServer with BackendDispatcher, which keeps accounts and their data in memory). start()
 * runs it on a free port and points the app at it through the settings the client reads: the
 * backend.base_url meta-data (the manifest's value is a loopback default), and the API key when
 * the manifest gives none.
 */
public final class BackendStandIn {
    private static HttpServer server;
    private static ExecutorService executor;
    private static BackendDispatcher dispatcher;
    private static String baseUrl;

    private BackendStandIn() {
    }

    /**
     * Starts the server once (later calls return the same URL) and writes its base URL, such as
     * "http://127.0.0.1:40123/", into the app's meta-data. Call it before the REST client is
     * built.
     */
    public static synchronized String start(Context context) throws IOException {
        Bundle metaData = metaData(context);
        if (server == null) {
            String apiKey = metaData.getString(Config.API_KEY);
            if (apiKey == null) {
                apiKey = "stand-in-api-key";
                metaData.putString(Config.API_KEY, apiKey);
            }
            dispatcher = new BackendDispatcher(apiKey);
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            server.createContext("/", dispatcher);
            executor = Executors.newCachedThreadPool();
            server.setExecutor(executor);
            server.start();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        }
        metaData.putString("backend.base_url", baseUrl);
        return baseUrl;
    }

    /**
     * The accounts and data the running server holds.
     */
    public static synchronized BackendDispatcher state() {
        return dispatcher;
    }

    /**
     * Stops the server and drops everything it held.
     */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            executor = null;
            server = null;
            dispatcher = null;
            baseUrl = null;
        }
    }

    /**
     * The meta-data bundle that AppMetaData reads. This stand-in runs under Robolectric, whose
     * package manager hands out copies of the manifest's meta-data, so the package record that it
     * keeps is the one written (reached by reflection, since Robolectric is not on the app's
     * class path).
     */
    private static Bundle metaData(Context context) {
        try {
            Object shadow = Class.forName("org.robolectric.shadow.api.Shadow")
                    .getMethod("extract", Object.class).invoke(null, context.getPackageManager());
            PackageInfo info = (PackageInfo) shadow.getClass()
                    .getMethod("getInternalMutablePackageInfo", String.class)
                    .invoke(shadow, context.getPackageName());
            if (info.applicationInfo.metaData == null) {
                info.applicationInfo.metaData = new Bundle();
            }
            return info.applicationInfo.metaData;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("the backend stand-in runs under Robolectric", e);
        }
    }
}
