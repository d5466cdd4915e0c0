/*
 * Builds two Retrofit services over OkHttp, one for user data and one for identity and login, and
 * wraps each endpoint in a method that enqueues the call and reports the outcome to a
 * TaskCallback. The constructor picks the hosts from the build target, the region metadata and an
 * optional backend URL override, pins the named hosts, then creates both services through
 * createService. Each client's interceptor adds the API key, version and device headers and, on a
 * 401 for a request that carried an Authorization header, logs in again with the stored
 * credentials and retries once. Every wrapper reads the access token through getToken2 and passes
 * results to handleResponse or handleFailure, which yield a body or an ApiError.
 */
package com.talvolia.network.api;

import android.content.Context;
import android.os.Build;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.Authentication;
import com.talvolia.datamodel.PageIdentityConfig;
import com.talvolia.datamodel.PageIdentityExtraField;
import com.talvolia.datamodel.ScoreReportAccuscoreList;
import com.talvolia.datamodel.ThemeBEO;
import com.talvolia.datamodel.UserAccount;
import com.talvolia.datamodel.VinliToken;
import com.talvolia.messaging.twilio.TwilioToken;
import com.talvolia.messaging.twilio.TwilioUserBEO;
import com.talvolia.network.tl.body.ErrorResponse;
import com.talvolia.network.tl.body.LoginRequest;
import com.talvolia.network.tl.body.PasswordResetRequest;
import com.talvolia.network.tl.body.PutIdentityExtraFieldsRequest;
import com.talvolia.network.tl.body.PutMyIdentityRequest;
import com.talvolia.network.tl.body.RegisterRequest;
import com.talvolia.network.tl.body.TwilioTokenRequest;
import com.talvolia.network.tl.body.VinliLoginRequest;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.gson.Gson;

import java.io.IOException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import app.core.AccountManager;
import app.core.AppMetaData;
import app.core.Config;
import app.core.DeviceId;
import app.service.TlApiCallbackHolder;

import app.api.ApiError;
import app.api.TaskCallback;

import tls.Tls12SocketFactory;

import app.util.StringUtils;

import okhttp3.CertificatePinner;
import okhttp3.ConnectionSpec;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the two services and the hosts they were built for; every public field is set in the
 * constructor and read later by the interceptor and the wrappers.
 */
public final class TlNetworkClient {

    /**
     * Declares no methods; the code here casts it to TlApiCallbackHolder to reach the session, so
     * any other implementation makes those casts throw ClassCastException.
     */
    public interface SessionProvider {

    }

    /**
     * Read on every getToken2 call and every 401 refresh, so the session behind it is looked up
     * each time rather than cached.
     */
    public SessionProvider sessionProvider;

    /**
     * Built on baseUrl with the global pinner; serves the score report, identity field, theme,
     * messaging and vehicle token endpoints.
     */
    public UserDataApi dataApi;

    /**
     * Release or staging host, or the backend URL override when one is configured.
     */
    public String baseUrl;

    /**
     * Equals baseUrl unless the region is EU, where it takes the European host; the override
     * replaces it too.
     */
    public String euBaseUrl;

    /**
     * Built on euBaseUrl; serves login, registration, password reset and the account and identity
     * endpoints, and the interceptor uses it for its silent re-login.
     */
    public IdentityApi accountApi;

    /**
     * Fallback text for ApiError when the server gives no message or the call fails outright; read
     * from resources once.
     */
    public String networkErrorMessage;

    /**
     * Order matters: the security provider is updated before any TLS setup, DeviceId is ready
     * before the first request, and both services are built last from the finished host and pinner
     * values.
     */
    public TlNetworkClient(Context context, SessionProvider sessionProvider) {
        try {
            // Play services failures are swallowed, so construction goes on with the platform's
            // existing security provider.
            ProviderInstaller.installIfNeeded(context);
        } catch (GooglePlayServicesRepairableException ignored) {
        } catch (GooglePlayServicesNotAvailableException ignored) {
        }

        this.sessionProvider = sessionProvider;
        // Every request sends the device id, so it is made here if nothing has made it yet.
        DeviceId.init(context);
        networkErrorMessage = context.getResources().getString(R.string.network_error);
        // Only the REL target gets the release host; any other target gets staging.
        Config.Target target = Config.getTarget(context);

        CertificatePinner globalCertificatePinner = null;
        CertificatePinner.Builder globalCertificatePinnerBuilder = new CertificatePinner.Builder();

        baseUrl = (target == Config.Target.REL)
                ? "https://backend.example" : "https://backend-staging.example";
        euBaseUrl = baseUrl;
        // CertificatePinner matches host names, not URLs, so the scheme prefix is stripped to
        // leave the bare host.
        String noHttpsBaseUrl = baseUrl.replace("https://", "");
        List<String> globalPins = new ArrayList<>();

        globalPins.add("sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=");

        // Each pin is bound to the same host; OkHttp accepts a connection when any one pin matches
        // the served chain.
        for (String pin : globalPins) {
            globalCertificatePinnerBuilder.add(noHttpsBaseUrl, pin);
        }
        globalCertificatePinner = globalCertificatePinnerBuilder.build();

        // A missing metadata entry is treated as empty, which with the case-sensitive equals below
        // selects US, as does a lowercase "eu".
        String area = AppMetaData.getStringMetaData(context, "com.tourmalinelabs.area");
        if (area == null) {
            area = "";
        }

        Config.Region region = (area.equals("EU"))
                ? Config.Region.EU
                : Config.Region.US;

        // Outside the EU the account service shares the global pinner.
        CertificatePinner euCertificatePinner = globalCertificatePinner;
        switch (region) {
            case US:
                break;

            case EU:
                // EU swaps only the identity service's host and pinner; dataApi keeps the global
                // host.
                euBaseUrl = (target == Config.Target.REL) ? "https://backend-europe.example" : "https://backend-staging-europe.example";
                String noHttpsEuBaseUrl = euBaseUrl.replace("https://", "");
                List<String> euPins = new ArrayList<>();
                euPins.add("sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=");

                CertificatePinner.Builder euCertificatePinnerBuilder = new CertificatePinner.Builder();
                for (String pin : euPins) {
                    euCertificatePinnerBuilder.add(noHttpsEuBaseUrl, pin);
                }
                // Pins are bound to the EU host name, so this pinner checks nothing on connections
                // to any other host.
                euCertificatePinner = euCertificatePinnerBuilder.build();
                break;
        }

        // The backend.base_url setting (a loopback address in this build) replaces both hosts;
        // the pinners stay built for the named hosts and never apply to it.
        String backendUrl = Config.getBackendUrl(context);
        // Only null counts as absent; a configured value wins over both target and region.
        if (backendUrl != null) {
            baseUrl = backendUrl;
            euBaseUrl = backendUrl;
        }

        String apiKey = Config.getApiKey(context);
        // Both services share the same API key; dataApi is built before accountApi, but the
        // interceptor reads accountApi only when a response arrives, after the constructor has
        // finished.
        dataApi = createService(baseUrl, globalCertificatePinner, UserDataApi.class, apiKey);
        accountApi = createService(euBaseUrl, euCertificatePinner, IdentityApi.class, apiKey);
    }

    /**
     * Builds one service: an OkHttp client with the header and refresh interceptor and the given
     * pinner, a TLS 1.2 socket factory on old devices, and Gson conversion. Each call makes its
     * own OkHttpClient, so the two services share no connection pool.
     */
    public final <T> T createService(String baseUrl, CertificatePinner certificatePinner, Class<T> serviceClass, String apiKey) {
        // Runs for every request, including the re-login calls it makes itself, since accountApi
        // is built with this same interceptor.
        Interceptor authenticator = chain -> {
            Request originalRequest = chain.request();
            Request.Builder builder = originalRequest.newBuilder();
            builder.addHeader("Content-Type", "application/json");
            builder.addHeader("api-key", apiKey);
            builder.addHeader("BW-Version", "17.7.22070600.323");
            builder.addHeader("CK-Version", "17.7.22070600");
            // Read per request; the value was prepared by DeviceId.init in the constructor.
            String deviceUuid = DeviceId.uuid.toString();
            builder.addHeader("deviceUUID", deviceUuid);
            Request request = builder.build();
            okhttp3.Response response = chain.proceed(request);
            // Anything but 401, including other errors, goes straight back to the caller.
            if (response.code() != 401) {
                return response;
            }

            // A 401 on a request without an Authorization header is returned unchanged, so the
            // refresh only runs for requests that were sent as authenticated.
            if (request.header("Authorization") != null) {
                // The session expired: log in again with the stored credentials and retry once.
                String authToken = null;

                try {
                    // execute() runs synchronously on the interceptor's thread, using the username
                    // and password the session holds at this moment.
                    Response<Authentication> loginResponse = accountApi.login(
                            new LoginRequest(((TlApiCallbackHolder) sessionProvider).authService.session.getUsername(),
                                    ((TlApiCallbackHolder) sessionProvider).authService.session.getPassword())
                    ).execute();

                    // On success the new token is stored so later getToken2 calls return it; a
                    // non-2xx reply or an IOException clears the stored token instead.
                    if (loginResponse.isSuccessful()) {
                        authToken = loginResponse.body().getToken();
                        ((TlApiCallbackHolder) sessionProvider).authService.session.setAccessToken(authToken);
                    }
                    else {
                        ((TlApiCallbackHolder) sessionProvider).authService.session.clearAccessToken();
                    }
                }
                catch (IOException e) {
                    ((TlApiCallbackHolder) sessionProvider).authService.session.clearAccessToken();
                }

                // Retries only when a non-empty token came back; otherwise the original 401
                // response is returned to the caller.
                if (!StringUtils.isEmpty(authToken)){
                    // The first response is closed before proceeding again on the same chain,
                    // releasing its connection.
                    response.close();

                    Request.Builder newRequestBuilder = request.newBuilder();
                    // Removing first leaves the retry with exactly one Authorization value, the
                    // raw token as login returned it; a second 401 on the retry is returned as is.
                    newRequestBuilder.removeHeader("Authorization");
                    newRequestBuilder.addHeader("Authorization", authToken);
                    response = chain.proceed(newRequestBuilder.build());
                }
            }
            return response;
        };

        // Added as an application interceptor, so it sees each call once, before OkHttp's own
        // redirects and retries.
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
                .addInterceptor(authenticator)
                .certificatePinner(certificatePinner);

        // Devices before Lollipop need TLS 1.2 enabled explicitly.
        if (Build.VERSION.SDK_INT < 21) {
            try {
                SSLContext sslContext;
                // Asks for a context that speaks TLS 1.2, which the default socket factory on
                // these devices leaves disabled.
                sslContext = SSLContext.getInstance("TLSv1.2");

                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the system's default trust anchors.
                trustManagerFactory.init((KeyStore) null);
                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                X509TrustManager trustManager = null;
                // The first X509TrustManager found is the one OkHttp uses to clean certificate
                // chains; the full array still goes to the SSL context.
                for (TrustManager candidate : trustManagers) {
                    if (candidate instanceof X509TrustManager) {
                        trustManager = (X509TrustManager) candidate;
                        break;
                    }
                }
                if (trustManager == null) {
                    throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
                }
                sslContext.init(null,
                        trustManagers,
                        null);

                // The trust manager also gives the client its certificate chain cleaner.
                okHttpClientBuilder.sslSocketFactory(new Tls12SocketFactory(sslContext.getSocketFactory()), trustManager);

                // Keeps the MODERN_TLS cipher suites but allows only TLS 1.2; as the sole spec it
                // also rules out cleartext connections.
                ConnectionSpec cs = ConnectionSpec.MODERN_TLS;
                ConnectionSpec.Builder specBuilder = new ConnectionSpec.Builder(cs);
                specBuilder.tlsVersions(TlsVersion.TLS_1_2);
                cs = specBuilder.build();
                List<ConnectionSpec> specs = Collections.singletonList(cs);
                okHttpClientBuilder.connectionSpecs(specs);
            }
            catch (Exception exc) {
                // Any failure in this block, including the trust manager check above, surfaces as
                // this one exception, so building the client fails on such a device.
                throw new IllegalStateException("Error while setting TLS 1.2");
            }
        }

        // Gson reads and writes the bodies; Retrofit checks the base URL and the service
        // declaration (a plain interface) itself.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build();
        // Returns a proxy whose methods build a fresh Call for each invocation.
        return retrofit.create(serviceClass);
    }

    /**
     * Each wrapper follows one pattern: build the call with the current token, enqueue it, and
     * hand the outcome to handleResponse or handleFailure; on Android Retrofit runs these
     * callbacks on the main thread.
     */
    public final void fetchScoreReport(final TaskCallback<ScoreReportAccuscoreList> callback) {
        Call<ScoreReportAccuscoreList> call = dataApi.getAccuscoreReport(
                getToken2()
        );
        call.enqueue(new Callback<ScoreReportAccuscoreList>() {
            @Override
            public void onResponse(Call<ScoreReportAccuscoreList> call, Response<ScoreReportAccuscoreList> response) {
                handleResponse(TlNetworkClient.this, call, callback, response);
            }

            @Override
            public void onFailure(Call<ScoreReportAccuscoreList> call, Throwable t) {
                handleFailure(TlNetworkClient.this, call, callback);
            }
        });
    }

    /**
     * Uses dataApi, so it goes to baseUrl with the global pinner.
     */
    public final void fetchPageIdentityConfig(final TaskCallback<PageIdentityConfig> callback) {
        Call<PageIdentityConfig> call = dataApi.getIdentityFieldConfig(
                getToken2()
        );
        call.enqueue(new Callback<PageIdentityConfig>() {
            @Override
            public void onResponse(Call<PageIdentityConfig> call, Response<PageIdentityConfig> response) {
                handleResponse(TlNetworkClient.this, call, callback, response);
            }

            @Override
            public void onFailure(Call<PageIdentityConfig> call, Throwable t) {
                handleFailure(TlNetworkClient.this, call, callback);
            }
        });
    }

    /**
     * Same shape as the config fetch, against the identity fields endpoint of dataApi.
     */
    public final void fetchPageIdentityExtraField(final TaskCallback<PageIdentityExtraField> callback) {
        Call<PageIdentityExtraField> call = dataApi.getIdentityFields(
                getToken2()
        );
        call.enqueue(new Callback<PageIdentityExtraField>() {
            @Override
            public void onResponse(Call<PageIdentityExtraField> call, Response<PageIdentityExtraField> response) {
                handleResponse(TlNetworkClient.this, call, callback, response);
            }

            @Override
            public void onFailure(Call<PageIdentityExtraField> call, Throwable t) {
                handleFailure(TlNetworkClient.this, call, callback);
            }
        });
    }

    /**
     * Uses accountApi, so in the EU region it goes to the European host.
     */
    public final void fetchUserAccount(final TaskCallback<UserAccount> callback) {
        Call<UserAccount> call = accountApi.getUserAccount(
                getToken2()
        );
        call.enqueue(new Callback<UserAccount>() {
            @Override
            public void onResponse(Call<UserAccount> call, Response<UserAccount> response) {
                handleResponse(TlNetworkClient.this, call, callback, response);
            }

            @Override
            public void onFailure(Call<UserAccount> call, Throwable t) {
                handleFailure(TlNetworkClient.this, call, callback);
            }
        });
    }

    /**
     * Sends the caller's request body along with the current token.
     */
    public final void fetchTwilioToken(final TwilioTokenRequest request, final TaskCallback<TwilioToken> callback) {
        Call<TwilioToken> call = dataApi.authenticateTwilioUser(
                getToken2(),
                request);
        call.enqueue(new Callback<TwilioToken>() {
            @Override
            public void onResponse(Call<TwilioToken> call, Response<TwilioToken> response) {
                handleResponse(TlNetworkClient.this, call, callback, response);
            }

            @Override
            public void onFailure(Call<TwilioToken> call, Throwable t) {
                handleFailure(TlNetworkClient.this, call, callback);
            }
        });
    }

    /**
     * Token-only call on dataApi; the result is delivered through the same shared handlers.
     */
    public final void fetchTwilioUser(final TaskCallback<TwilioUserBEO> callback) {
        Call<TwilioUserBEO> call = dataApi.getTwilioContacts(
                getToken2());
        call.enqueue(new Callback<TwilioUserBEO>() {
            @Override
            public void onResponse(Call<TwilioUserBEO> call, Response<TwilioUserBEO> response) {
                handleResponse(TlNetworkClient.this, call, callback, response);
            }

            @Override
            public void onFailure(Call<TwilioUserBEO> call, Throwable t) {
                handleFailure(TlNetworkClient.this, call, callback);
            }
        });
    }

    /**
     * Sends no token; the returned Authentication goes to the callback and is not stored here,
     * unlike the interceptor's re-login.
     */
    public final void login(final LoginRequest request, final TaskCallback<Authentication> callback) {
        Call<Authentication> call = accountApi.login(request);
        call.enqueue(new Callback<Authentication>() {
            @Override
            public void onResponse(Call<Authentication> call, Response<Authentication> response) {
                handleResponse(TlNetworkClient.this, call, callback, response);
            }

            @Override
            public void onFailure(Call<Authentication> call, Throwable t) {
                handleFailure(TlNetworkClient.this, call, callback);
            }
        });
    }

    /**
     * Typed as Object, so on success the callback gets whatever Gson parsed, possibly null for an
     * empty body.
     */
    public final void resetPassword(final PasswordResetRequest request, final TaskCallback<Object> callback) {
        Call<Object> call = accountApi.requestPasswordReset(request);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                handleResponse(TlNetworkClient.this, call, callback, response);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                handleFailure(TlNetworkClient.this, call, callback);
            }
        });
    }

    /**
     * Sends the fields with the current token; like the other Object calls the success body is
     * untyped.
     */
    public final void updateIdentityExtraFields(final PutIdentityExtraFieldsRequest request, final TaskCallback<Object> callback) {
        Call<Object> call = dataApi.updateIdentityFields(
                getToken2(),
                request
        );
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                handleResponse(TlNetworkClient.this, call, callback, response);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                handleFailure(TlNetworkClient.this, call, callback);
            }
        });
    }

    /**
     * Goes to accountApi, unlike the extra fields update, which goes to dataApi.
     */
    public final void updateMyIdentity(final PutMyIdentityRequest request, final TaskCallback<Object> callback) {
        Call<Object> call = accountApi.updateMyIdentity(
                getToken2(),
                request);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                handleResponse(TlNetworkClient.this, call, callback, response);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                handleFailure(TlNetworkClient.this, call, callback);
            }
        });
    }

    /**
     * Sent without a token to the identity service, the same host login uses.
     */
    public final void register(final RegisterRequest request, final TaskCallback<Authentication> callback) {
        Call<Authentication> call = accountApi.register(request);
        call.enqueue(new Callback<Authentication>() {
            @Override
            public void onResponse(Call<Authentication> call, Response<Authentication> response) {
                handleResponse(TlNetworkClient.this, call, callback, response);
            }

            @Override
            public void onFailure(Call<Authentication> call, Throwable t) {
                handleFailure(TlNetworkClient.this, call, callback);
            }
        });
    }

    /**
     * Token-only call on dataApi; an empty token still sends the request and leaves a 401 to the
     * server.
     */
    public final void fetchTheme(final TaskCallback<ThemeBEO> callback) {
        Call<ThemeBEO> call = dataApi.getTheme(
                getToken2());
        call.enqueue(new Callback<ThemeBEO>() {
            @Override
            public void onResponse(Call<ThemeBEO> call, Response<ThemeBEO> response) {
                handleResponse(TlNetworkClient.this, call, callback, response);
            }

            @Override
            public void onFailure(Call<ThemeBEO> call, Throwable t) {
                handleFailure(TlNetworkClient.this, call, callback);
            }
        });
    }

    /**
     * Posts the caller's request with the current token; the returned token goes only to the
     * callback.
     */
    public final void loginVinli(final VinliLoginRequest request, final TaskCallback<VinliToken> callback) {
        Call<VinliToken> call = dataApi.loginVinli(
                getToken2(),
                request
        );
        call.enqueue(new Callback<VinliToken>() {
            @Override
            public void onResponse(Call<VinliToken> call, Response<VinliToken> response) {
                handleResponse(TlNetworkClient.this, call, callback, response);
            }

            @Override
            public void onFailure(Call<VinliToken> call, Throwable t) {
                handleFailure(TlNetworkClient.this, call, callback);
            }
        });
    }

    /**
     * Fetches the token without a request body; both vehicle token calls share the VinliToken
     * result type.
     */
    public final void fetchVinliToken(final TaskCallback<VinliToken> callback) {
        Call<VinliToken> call = dataApi.getVinliToken(
                getToken2()
        );
        call.enqueue(new Callback<VinliToken>() {
            @Override
            public void onResponse(Call<VinliToken> call, Response<VinliToken> response) {
                handleResponse(TlNetworkClient.this, call, callback, response);
            }

            @Override
            public void onFailure(Call<VinliToken> call, Throwable t) {
                handleFailure(TlNetworkClient.this, call, callback);
            }
        });
    }

    /**
     * Reads the access token under the AccountManager's monitor and returns "" when it is null or
     * empty; otherwise it locks again and reads it a second time, so a token changed between the
     * reads is the one returned.
     */
    public final String getToken2() {
        AccountManager accountManager = ((TlApiCallbackHolder) sessionProvider).authService.session;
        String accessToken;
        synchronized (accountManager) {
            accessToken = accountManager.accessToken;
        }

        String token;
        if (StringUtils.isEmpty(accessToken)) {
            token = "";
        } else {
            AccountManager currentAccountManager = ((TlApiCallbackHolder) sessionProvider).authService.session;
            synchronized (currentAccountManager) {
                token = currentAccountManager.accessToken;
            }
        }

        return token;
    }

    /**
     * Turns a completed response into exactly one callback call: onSuccess with the parsed body
     * for 2xx, otherwise onError with the HTTP code and a message.
     */
    public static void handleResponse(TlNetworkClient client, Call call,
                                      TaskCallback callback, Response response) {
        // Marks the finished call canceled before the callback runs.
        call.cancel();

        // Any 2xx counts, including 204, where the body is null and onSuccess receives null.
        if (response.isSuccessful()) {
            callback.onSuccess(response.body());
        }
        else {
            String errorBodyText = null;

            try {
                ResponseBody errorBody = response.errorBody();
                if (errorBody != null) {
                    // The error body can be read once; an IOException here leaves the text null.
                    errorBodyText = errorBody.string();
                }
            }
            catch (IOException ignored) {
            }

            // The message comes from parsing the error JSON text, which may be null when no body
            // could be read.
            String errorMessage = ErrorResponse.fromJson(errorBodyText).getMessage();

            // When the parsed message is null or empty, the generic network text is paired with
            // the real status code, e.g. a 403 with no message gives ApiError(403,
            // networkErrorMessage).
            callback.onError(
                    new ApiError(
                            response.code(),
                            StringUtils.isEmpty(errorMessage)
                                    ? client.networkErrorMessage
                                    : errorMessage
                    )
            );
        }
    }

    /**
     * Covers failures with no HTTP status, such as no connection, a timeout, a pin mismatch or an
     * unparsable body; the Throwable is dropped and only the generic message is reported.
     */
    public static void handleFailure(TlNetworkClient client, Call call, TaskCallback callback) {
        call.cancel();
        callback.onError(new ApiError(client.networkErrorMessage));
    }
}
