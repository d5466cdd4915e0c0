/*
 * Signs a user in through the network client, keeps the returned credentials in the shared
 * AccountManager session, and tears that state down again on sign-out. login writes the session
 * only after the server answers, and only if the returned id matches the stored consumer id or
 * none is stored yet. clearUserSession clears the session under its monitor, then rebuilds the
 * user-specific tables in one transaction under the shared write lock, and last sets a preference
 * flag asking for a fresh sync down. putIdentityExtraFields passes field values straight to the
 * network client.
 */
package app.service;

import android.database.sqlite.SQLiteDatabase;

import app.api.ApiError;
import app.api.TaskCallback;
import app.core.AccountManager;
import app.core.CrashReporter;
import app.db.DatabaseHelper;
import app.settings.store.LongStore;
import app.settings.store.MivarenPrefs;
import com.talvolia.datamodel.Authentication;
import com.talvolia.datamodel.IdentityExtraField;
import com.talvolia.network.api.TlNetworkClient;
import com.talvolia.network.tl.body.LoginRequest;
import com.talvolia.network.tl.body.PutIdentityExtraFieldsRequest;
import com.mivaren.context.Diag;

import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;

public final class AuthService implements JobStore {
    public AccountManager session;
    public DatabaseService databaseService;
    public LongStore settings;
    public TlNetworkClient networkClient;
    /** The same client as networkClient, under the name that the score, theme and screen code reads. */
    public TlNetworkClient apiClient;
    /** The language id sent with a registration: the app's locale. */
    public String clientId;
    public String username;

    /**
     * Error codes raised here rather than by the server; -100 is negative, so it cannot match the
     * HTTP statuses 400 and 401 that ReLoginCallback tests.
     */
    public enum ErrorCode {
        __alreadyLoggedIn__(-100);
        
        private final int code;

        ErrorCode(int i) {
            this.code = i;
        }

        public int getCode() {
            return this.code;
        }
    }

    /**
     * A null username fails at once with no network call. On success the session is written only
     * if no consumer is stored yet (id 0 or below) or the same consumer signs in again: stored 42
     * with returned 42 passes, but stored 42 with returned 7 fails with code -100 and leaves the
     * session untouched.
     */
    public final void login(final String username, final String password, final TaskCallback<Authentication> callback) {
        if (username == null) {
            callback.onFailure(new ApiError("User is null"));
        } else {
            this.networkClient.login(new LoginRequest(username, password), new TaskCallback<Authentication>() {
                @Override
                public final void onSuccess(Authentication authentication) {
                    Authentication authentication2 = authentication;
                    int id = authentication2.getId();
                    long consumerId = AuthService.this.session.getConsumerId();
                    if (consumerId <= 0 || id == consumerId) {
                        AuthService.this.session.setUsername(username);
                        AuthService.this.session.setPassword(password);
                        AuthService.this.session.setConsumerId(id);
                        AuthService.this.session.setAccessToken(authentication2.getToken());
                        CrashReporter.setUserId(id);
                        callback.onSuccess(authentication2);
                        return;
                    }
                    callback.onFailure(new ApiError(ErrorCode.__alreadyLoggedIn__.getCode(), "Already logged in"));
                }

                @Override
                public final void onFailure(ApiError apiError) {
                    // Any failed sign-in drops the stored access token, so it is not reused; the
                    // stored username and password are kept.
                    AuthService.this.session.clearAccessToken();
                    Diag.d("ComService", "Failed to reLoginConsumer: " + username + " error: " + apiError.toString());
                    callback.onFailure(apiError);
                }
            });
        }
    }

    /**
     * Sends the identity field values; the server answers with no body, so the callback only
     * learns that they were stored.
     */
    public final void putIdentityExtraFields(List<IdentityExtraField> items, TaskCallback<Object> callback) {
        this.networkClient.updateIdentityExtraFields(new PutIdentityExtraFieldsRequest(items), callback);
    }

    /**
     * With z true the cached account is removed first; this must come before the clearing below,
     * which sets the username to null.
     */
    public final void clearUserSession(boolean z) {
        if (z) {
            AccountManager accountManager = this.session;
            accountManager.removeCachedAccount(accountManager.getUsername());
        }
        AccountManager session = this.session;
        // Stored keys and in-memory fields are cleared inside one block on the session's monitor,
        // so a reader holding the same monitor sees the session either whole or fully cleared.
        synchronized (session) {
            session.store.remove2("a_fio");
            session.store.remove2("a_lvp");
            session.store.remove2("a_uuu");
            session.store.remove2("a_pwf");
            session.store.remove2("a_tul");
            session.store.remove2("a_ijt");
            session.store.remove2("a_lmm");
            session.store.remove2("a_cdb");
            session.store.remove2("a_mno");
            session.store.remove2("a_cdr");
            session.store.remove2("a_dll");
            session.username = null;
            session.password = null;
            session.accessToken = null;
            session.firstName = null;
            session.lastName = null;
            session.consumerId = 0L;
            session.language = null;
        }
        DatabaseService databaseService = this.databaseService;
        // Without a DatabaseService the table rebuild is skipped, but the session is still cleared
        // and the sync flag still set.
        if (databaseService != null) {
            // Drop and recreate the user-specific tables in one transaction under the write lock
            ((ReadWriteLock) DatabaseService.dbLock).writeLock().lock();
            try {
                try {
                    // A closed handle is reopened through the helper before the transaction
                    // begins; a failure here is logged and rethrown, and the outer finally still
                    // releases the write lock.
                    if (!DatabaseService.database.isOpen()) {
                        DatabaseService.database = DatabaseService.openHelper.getWritableDatabase();
                    }
                    DatabaseService.database.beginTransaction();
                } catch (RuntimeException e) {
                    Diag.e("DatabaseService", "dropAndRecreateUserSpecificDB failed:", e);
                    throw e;
                }
                try {
                    databaseService.dropUserSpecificTables();
                    DatabaseHelper helper = DatabaseService.openHelper;
                    SQLiteDatabase database = DatabaseService.database;
                    // Table creation is retried once on IllegalStateException. If the retry also
                    // throws, it is logged and rethrown, so the transaction does not commit.
                    try {
                        helper.createTables(database);
                    } catch (IllegalStateException e) {
                        Diag.ThrowableString("IllegalStateException", e);
                        try {
                            helper.createTables(database);
                        } catch (IllegalStateException e2) {
                            Diag.ThrowableString("IllegalStateException", e2);
                            throw e2;
                        }
                    }
                    // Reached only if the drop and the table creation both worked; otherwise
                    // endTransaction rolls back the drop as well.
                    DatabaseService.database.setTransactionSuccessful();
                } catch (RuntimeException e) {
                    Diag.e("DatabaseService", "dropAndRecreateUserSpecificDB failed:", e);
                    throw e;
                } finally {
                    DatabaseService.database.endTransaction();
                }
            } finally {
                ((ReadWriteLock) DatabaseService.dbLock).writeLock().unlock();
            }
        }
        ((MivarenPrefs) this.settings).preferences.edit().putBoolean("keyNeedSyncDown", true).apply();
    }
}
