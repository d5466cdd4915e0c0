/*
 * Reads feature flags from a client config kept as JSON in the settings store, and starts account
 * flows (registration, silent re-login, identity and config fetches) through chains of callback
 * objects. Each visibility check parses the stored config again through getClientConfig. So a
 * config saved by requestClientConfigs applies from the next check on, and clearConfigs removes it
 * together with the identity entries. The register, login and loadIdentity methods wrap the
 * caller's listener in one or more callbacks and pass them to engine, so their results arrive
 * later. The nested interfaces are the success and failure hooks those chains call.
 */
package app.service;

import android.content.Context;

import app.core.Config;
import app.api.ApiError;
import app.settings.store.LongStore;
import app.settings.store.MivarenPrefs;
import app.util.StringUtils;

import com.talvolia.datamodel.BWClientConfig;
import com.talvolia.datamodel.PageIdentityConfig;
import com.talvolia.datamodel.PageIdentityExtraField;
import com.talvolia.network.tl.body.RegisterRequest;
import com.mivaren.context.ClientConfig;
import com.mivaren.context.Engine;
import com.mivaren.context.QueryHandler;

import java.util.ArrayList;

public final class AccountManager implements JobStore {

    /** The stored account (credentials, names, customer and monitoring flags). */
    public app.core.AccountManager session;
    public ThemeManager repository;
    /**
     * Auth backend: its networkClient carries the registration and identity requests, and its
     * login call performs the silent re-login. Each flow copies it into a local before building
     * its callbacks.
     */
    public AuthService engine;
    /** The same AuthService as engine, under the name that the launch and Vinli screens read. */
    public AuthService authService;
    /**
     * Holds the client config and the identity entries. Every access in this class casts it to
     * MivarenPrefs, so it must hold one.
     */
    public LongStore settings;
    /** The same store as settings, under the name that the launch screen reads. */
    public LongStore prefs;

    /** When the session was last confirmed by a silent re-login; 0 before the first. */
    public long lastLoginTime = 0L;


    public boolean isOffDutyTrackingAllowed() {
        BWClientConfig config = getClientConfig();
        return config == null || config.allowOffDutyTracking();//Defaults to true
    }

    /**
     * Parses a new BWClientConfig on every call. Returns null when nothing is stored under
     * keyClientConfigs_v2, and each check below then falls back to its own default.
     */
    public BWClientConfig getClientConfig() {
        String json = ((MivarenPrefs) settings).getString("keyClientConfigs_v2");
        if (json != null) {
            return new BWClientConfig(json);
        }
        return null;
    }

    /**
     * Fetches the user account. The caller's listener is wrapped once on its own and then again
     * together with engine before it reaches the network client. fetchIdentity passes null here.
     */
    public void loadIdentity(final IdentityListener callback) {
        AuthService engine = this.engine;
        UserAccountCallback accountCallback = new UserAccountCallback(callback);
        engine.networkClient.fetchUserAccount(new UserAccountCallback(engine, accountCallback));
    }

    /**
     * After these removals getClientConfig returns null. Announcements, feed, jobs, join fleet,
     * scores and trips then show, while chat, schedules and status stay hidden.
     */
    public void clearConfigs() {
        ((MivarenPrefs) settings).remove("keyIdentityExtraFields");
        ((MivarenPrefs) settings).remove("keyIdentityConfig");
        ((MivarenPrefs) settings).remove("keyClientConfigs_v2");
    }

    /**
     * Registers by username, or by externalId when StringUtils.isEmpty reports the username empty.
     * The names are set on either request. On success RegisterAuthCallback stores enableDll and
     * the username.
     */
    public void register(String firstName, String lastName, String username, String externalId, String password, boolean enableDll, final RegisterListener callback) {
        AuthService engine = this.engine;
        RegisterAuthCallback authCallback = new RegisterAuthCallback(this, enableDll, username, callback);
        RegisterRequest request;
        // Register by username when one is given, otherwise by external id
        if (!StringUtils.isEmpty(username)) {
            request = RegisterRequest.withUsername(username, password, engine.clientId);
        } else {
            request = RegisterRequest.withExternalId(externalId, password, engine.clientId);
        }
        request.setFirstName(firstName);
        request.setLastName(lastName);
        engine.networkClient.register(request, new RegisterCallback(engine, authCallback, request, password, firstName, lastName));
    }


    /**
     * Shown when no config is stored. Otherwise it needs the config flag, a non-customer session
     * and the data collector turned off.
     */
    public boolean isAnnouncementsShown(Context context) {
        BWClientConfig config = getClientConfig();
        return (config == null
                || (config.showAnnouncements()
                && !session.isCustomer()
                && !Config.isDataCollectorEnabled(context)));
    }

    /**
     * Unlike announcements, chat stays hidden when no config is stored.
     */
    public boolean isChatShown(Context context) {
        BWClientConfig config = getClientConfig();
        return (config != null
                && config.showChat()
                && !session.isCustomer()
                && !Config.isDataCollectorEnabled(context));
    }

    /**
     * Feed ignores whether the session is a customer; jobs below follows the same rule.
     */
    public boolean isFeedShown(Context context) {
        BWClientConfig config = getClientConfig();
        return (config == null
                || (config.showFeed()
                && !Config.isDataCollectorEnabled(context)));
    }

    public boolean isJobsShown(Context context) {
        BWClientConfig config = getClientConfig();
        return (config == null
                || (config.showJobs()
                && !Config.isDataCollectorEnabled(context)));
    }

    /**
     * Controlled by {@link BWClientConfig#showJoinFleet()} flag.
     */
    public boolean isJoinFleetShown() {
        // With no stored config the entry shows; it hides only when a stored config says so.
        BWClientConfig config = getClientConfig();
        return (config == null
                || config.showJoinFleet());
    }

    /**
     * Passes scheduleType to the config as given. Hidden with no config and for customers.
     */
    public boolean isScheduleShown(int scheduleType) {
        BWClientConfig config = getClientConfig();
        return (config != null
                && config.showSchedule(scheduleType)
                && !session.isCustomer());
    }

    public boolean isSchedulesShown() {
        BWClientConfig config = getClientConfig();
        return (config != null
                && config.showSchedules()
                && !session.isCustomer());
    }

    /**
     * With a stored config, scores and feed exclude each other. Example: showScores and showFeed
     * both true, non-customer, collector off, so isFeedShown is true and this returns false. With
     * no config both show.
     */
    public boolean isScoresShown(Context context) {
        BWClientConfig config = getClientConfig();
        return (config == null
                || (config.showScores()
                && !session.isCustomer()
                && !Config.isDataCollectorEnabled(context)
                && !isFeedShown(context)));
    }

    /**
     * Status, like chat, is hidden by default.
     */
    public boolean isStatusShown(Context context) {
        BWClientConfig config = getClientConfig();
        return (config != null
                && config.showStatus()
                && !session.isCustomer()
                && !Config.isDataCollectorEnabled(context));
    }

    public boolean isTripsShown(Context context) {
        BWClientConfig config = getClientConfig();
        return (config == null
                || (config.showTrips()
                && !session.isCustomer()
                && !Config.isDataCollectorEnabled(context)));
    }

    /**
     * A new conversation can be started when chat shows and the config lets the user pick
     * contacts.
     */
    public boolean canAddConversation(Context context) {
        BWClientConfig config = getClientConfig();
        // The config is parsed here separately from the read inside isChatShown, so it is
        // null-checked again before showContact is called.
        return isChatShown(context) && config != null && config.showContact();
    }

    /** The identity field values stored by the last fetch or save, or null when there are none. */
    public PageIdentityExtraField getCachedIdentityExtraFields() {
        return ((MivarenPrefs) settings).getObject("keyIdentityExtraFields", PageIdentityExtraField.class);
    }

    /**
     * No listener is given, so the result is only stored.
     */
    public void fetchClientConfigs() {
        requestClientConfigs(null);
    }

    public void fetchIdentity() {
        loadIdentity(null);
    }

    public void refreshIdentityIfChanged(Context context) {
        String cachedLocale;
        // Reads language under the session's monitor, the same lock RegisterAuthCallback holds
        // while it writes to the session store.
        synchronized (session) {
            cachedLocale = session.language;
        }

        String currentLocale = Config.getLocale(context);
        // Re-login runs when no language is cached or when a non-null current locale differs from
        // it. A null current locale with a cached one does nothing. Example: cached "en", current
        // "fr", so login runs with "fr".
        if (cachedLocale == null || (currentLocale != null && !cachedLocale.equals(currentLocale))) {
            login(null, currentLocale, null, null, null);
        }
    }

    /**
     * Silent re-login with the stored username and password. The chain is built inside out:
     * UserSyncCallback wraps the listener, and IdentityUpdateCallback wraps that together with
     * pushId, accountId, locale and trackingMode.
     */
    public void login(final String accountId, final String locale,
                      String trackingMode, String pushId,
                      final LoginListener callback) {

        String username = session.getUsername();
        String password = session.getPassword();

        AuthService engine = this.engine;
        UserSyncCallback loginCallback = new UserSyncCallback(this, trackingMode, username, callback);
        engine.login(username, password,
                new IdentityUpdateCallback(engine, trackingMode, pushId, accountId, locale, loginCallback));
    }


    /**
     * Keeps only the first returned config, serialized under keyClientConfigs_v2. An empty list
     * leaves any earlier stored config in place and still reports success.
     */
    public void requestClientConfigs(final AccountListener callback) {
        Engine.QueryClientConfigs(new QueryHandler() {
            @Override
            public void Result(Object clientConfigs) {
                ArrayList<ClientConfig> list = (ArrayList<ClientConfig>) clientConfigs;
                if (!list.isEmpty()) {
                    ClientConfig config = list.get(0);
                    String json = config.serialize();
                    ((MivarenPrefs) settings).putString3("keyClientConfigs_v2", json);
                }
                if (callback != null)
                    callback.onSuccess();
            }

            @Override
            public void OnFail(int error, String errMsg) {
                if (callback != null)
                    callback.onFailure(errMsg);
            }
        });
    }

    public PageIdentityConfig getIdentityConfig() {
        return ((MivarenPrefs) settings).getObject("keyIdentityConfig", PageIdentityConfig.class);
    }


    public interface IdentityListener {
        void onSuccess();

        /** The failure under its two names; each defaults to the other, so an implementation overrides one. */
        default void onFailure(ApiError error) {
            onError(error);
        }

        default void onError(ApiError error) {
            onFailure(error);
        }
    }

    public interface RegisterListener {
        void onSuccess();

        /**
         * The failure under its three names; each defaults to the next (onFailure, onError,
         * onRegistrationFailed, then onFailure again), so an implementation overrides one.
         */
        default void onFailure(ApiError error) {
            onError(error);
        }

        default void onError(ApiError error) {
            onRegistrationFailed(error);
        }

        default void onRegistrationFailed(ApiError error) {
            onFailure(error);
        }
    }

    public interface LoginListener {
        void onSuccess();

        /** The failure under its two names; each defaults to the other, so an implementation overrides one. */
        default void onFailure(ApiError error) {
            onError(error);
        }

        default void onError(ApiError error) {
            onFailure(error);
        }
    }

    public interface AuthListener {
        void onSuccess();

        /** The failure under its two names; each defaults to the other, so an implementation overrides one. */
        default void onFailure(ApiError error) {
            onError(error);
        }

        default void onError(ApiError error) {
            onFailure(error);
        }
    }

    public interface SessionMarker {
    }

    public interface AccountListener {
        void onSuccess();

        /** The failure under its two names; each defaults to the other, so an implementation overrides one. */
        default void onFailure(String error) {
            onError(error);
        }

        default void onError(String error) {
            onFailure(error);
        }
    }
}
