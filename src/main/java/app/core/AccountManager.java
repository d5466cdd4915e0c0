/*
 * Keeps the signed-in profile, credentials and remembered account names in memory, and writes each
 * change to a shared SecurePrefs store. getInstance builds the single instance under LOCK: it
 * first copies any values held in MivarenPrefs into the store, then loads every field from the
 * store. Each setter writes the store and then the field while holding the instance monitor, and
 * the getters read under that same monitor. The consumer id and the account set are stored in two
 * ways, depending on whether the store is encoded.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Patterns;

import app.security.Base64Codec;
import app.settings.store.SecurePrefs;
import app.settings.store.MivarenPrefs;
import app.util.StringUtils;
import app.util.PasswordValidator;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AccountManager {
    /**
     * LOCK guards only the creation of instance in getInstance; the instance methods synchronize
     * on the object itself instead.
     */
    public static final Object LOCK = new Object();
    public static AccountManager instance;
    /**
     * Sorted by loadFromPrefs, but addCachedAccount appends to the end without sorting again. It
     * is null until loadFromPrefs runs, or until a migration with a MivarenPrefs list sets it.
     */
    public ArrayList<String> cachedAccounts;
    public String firstName;
    public boolean isCustomer;
    public String language;
    public String lastName;
    public boolean monitorDrive;
    public SecurePrefs store;
    /**
     * 0 stands for no id: both load paths fall back to 0, and migration skips a MivarenPrefs value
     * of 0.
     */
    public long consumerId = 0;
    public String username = null;
    public String password = null;
    public String accessToken = null;
    /** The name that chat shows for a profile without first and last name: the username. */
    public String fallbackName = null;

    /**
     * Every instance shares one SecurePrefs for the process. It is created lazily from a private
     * SharedPreferences file under SecurePrefs.LOCK, so two constructors racing cannot make two
     * stores.
     */
    public AccountManager(Context context) {
        SecurePrefs prefs;
        synchronized (SecurePrefs.LOCK) {
            if (SecurePrefs.instance == null) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("tl_sc", 0);
                SecurePrefs.instance = new SecurePrefs(sharedPreferences);
            }
            prefs = SecurePrefs.instance;
        }
        this.store = prefs;
    }

    public static boolean isAnonymousEmail(String email) {
        if (StringUtils.isEmpty(email)) {
            return false;
        }
        return email.startsWith("anonymous+") && email.endsWith("@driveapp.example");
    }

    public static String makeAnonymousEmail(String id) {
        return "anonymous+" + id + "@driveapp.example";
    }

    /**
     * Migration must come before loading so that loadFromPrefs sees the copied values. Loading
     * then replaces every field the migration's setters wrote, cachedAccounts included.
     */
    public static AccountManager getInstance(Context context) {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new AccountManager(context);
                instance.migrateLegacyPrefs(context);
                instance.loadFromPrefs();
            }
        }
        return instance;
    }

    /**
     * Fills every field from the store. isCustomer defaults to false and monitorDrive to true when
     * their keys are absent.
     */
    public final void loadFromPrefs() {
        this.firstName = this.store.getString("a_fio");
        this.lastName = this.store.getString("a_lvp");
        this.username = this.store.getString("a_uuu");
        this.fallbackName = this.username;
        this.password = this.store.getString("a_pwf");
        this.accessToken = this.store.getString("a_tul");
        SecurePrefs prefs = this.store;
        long id = 0L;
        // Encoded stores keep the consumer id as an encoded byte string
        if (prefs.encoded) {
            String encodedId = prefs.preferences.getString("a_ijt", null);
            if (encodedId != null) {
                byte[] bytes = Base64Codec.decodeBytes(encodedId);
                if (bytes != null) {
                    // The bytes are big-endian two's complement, the form that setConsumerId
                    // writes: {0x01, 0x2C} gives 300. A failed decode leaves id at 0.
                    id = new BigInteger(bytes).longValue();
                }
            }
        } else {
            // A plain store keeps the id as a long under the same key.
            id = prefs.preferences.getLong("a_ijt", 0L);
        }
        this.consumerId = id;
        this.language = this.store.getString("a_lmm");
        this.isCustomer = this.store.getBoolean("a_cdb", false);
        this.monitorDrive = this.store.getBoolean("a_mno", true);
        this.store.getBoolean("a_cdr", false);
        this.store.getBoolean("a_dll", false);
        Set<String> accounts = new HashSet<>();
        if (prefs.encoded) {
            Set<String> stringSet = prefs.preferences.getStringSet("a_abd", null);
            if (stringSet != null) {
                HashSet<String> decoded = new HashSet<>();
                accounts = decoded;
                // An entry that fails to decode is dropped; the rest of the load goes on.
                for (String entry : stringSet) {
                    String account = Base64Codec.decodeString(entry);
                    if (account != null) {
                        decoded.add(account);
                    }
                }
            }
        } else {
            accounts = prefs.preferences.getStringSet("a_abd", accounts);
        }
        // Copying into a new list keeps later adds and removes away from the set that
        // SharedPreferences returned, which Android says must not be modified.
        this.cachedAccounts = new ArrayList<>(accounts);
        Collections.sort(this.cachedAccounts);
    }

    /**
     * Returns false and leaves the store alone for an empty name, a duplicate or an anonymous
     * address. Otherwise it appends the name and saves the whole list as a set, so the stored copy
     * has no order.
     */
    public final synchronized boolean addCachedAccount(String account) {
        if (StringUtils.isEmpty(account) || this.cachedAccounts.contains(account) || isAnonymousEmail(account)) {
            return false;
        }
        this.cachedAccounts.add(account);
        this.store.putStringSet2(new HashSet<>(this.cachedAccounts));
        return true;
    }

    /**
     * Writes to the store only when an entry was actually removed, and returns whether one was.
     */
    public final synchronized boolean removeCachedAccount(String account) {
        if (this.cachedAccounts.remove(account)) {
            this.store.putStringSet2(new HashSet<>(this.cachedAccounts));
            return true;
        }
        return false;
    }

    public final synchronized void setFirstName(String firstName) {
        this.store.putString2("a_fio", firstName);
        this.firstName = firstName;
    }

    public final synchronized void setLastName(String lastName) {
        this.store.putString2("a_lvp", lastName);
        this.lastName = lastName;
    }

    /**
     * Keeps fallbackName equal to the username, as loadFromPrefs does.
     */
    public final synchronized void setUsername(String username) {
        this.store.putString2("a_uuu", username);
        this.username = username;
        this.fallbackName = username;
    }

    public final synchronized void setPassword(String password) {
        this.store.putString2("a_pwf", password);
        this.password = password;
    }

    public final synchronized void setAccessToken(String accessToken) {
        this.store.putString2("a_tul", accessToken);
        this.accessToken = accessToken;
    }

    /**
     * Writes encoded two's-complement bytes for an encoded store and a plain long otherwise,
     * matching the two branches of loadFromPrefs. For example, 300 becomes the bytes {0x01, 0x2C}
     * before encoding.
     */
    public final synchronized void setConsumerId(long consumerId) {
        SecurePrefs prefs = this.store;
        String encodedId = Base64Codec.encode(BigInteger.valueOf(consumerId).toByteArray());
        if (prefs.encoded) {
            prefs.preferences.edit().putString("a_ijt", encodedId).apply();
        } else {
            prefs.preferences.edit().putLong("a_ijt", consumerId).apply();
        }
        this.consumerId = consumerId;
    }

    public final synchronized void setLanguage(String language) {
        this.store.putString2("a_lmm", language);
        this.language = language;
    }

    /**
     * After this call hasCredentials returns false, because the token is null.
     */
    public final synchronized void clearAccessToken() {
        this.store.remove2("a_tul");
        this.accessToken = null;
    }

    /**
     * Runs only once. A stored marker of 1 skips it, and the marker is written only after every
     * MivarenPrefs key has been copied and removed, so an interrupted run copies again on the next
     * start. Empty MivarenPrefs strings are not copied, which leaves any current value in place.
     */
    public final void migrateLegacyPrefs(Context context) {
        if (this.store.getInt("a_vze") == 1) {
            return;
        }
        MivarenPrefs mivarenPrefs = (MivarenPrefs) MivarenPrefs.getInstance(context);
        String legacyFirstName = mivarenPrefs.getString("keyFirstName");
        if (!StringUtils.isEmpty(legacyFirstName)) {
            setFirstName(legacyFirstName);
        }
        String legacyLastName = mivarenPrefs.getString("keyLastName");
        if (!StringUtils.isEmpty(legacyLastName)) {
            setLastName(legacyLastName);
        }
        String legacyUsername = mivarenPrefs.getString("keyUsername");
        if (!StringUtils.isEmpty(legacyUsername)) {
            setUsername(legacyUsername);
        }
        String legacyPassword = mivarenPrefs.getString("keyPassword");
        if (!StringUtils.isEmpty(legacyPassword)) {
            setPassword(legacyPassword);
        }
        String legacyAccessToken = mivarenPrefs.getString("keyTTAccessToken");
        if (!StringUtils.isEmpty(legacyAccessToken)) {
            setAccessToken(legacyAccessToken);
        }
        String legacyLanguage = mivarenPrefs.getString("keyLanguage");
        if (!StringUtils.isEmpty(legacyLanguage)) {
            setLanguage(legacyLanguage);
        }
        // MivarenPrefs holds the id as an int, widened here to long; 0 means none and is skipped.
        int legacyConsumerId = mivarenPrefs.preferences.getInt("keyConsumerID", 0);
        if (legacyConsumerId != 0) {
            setConsumerId(legacyConsumerId);
        }
        // Both flags are copied even when absent, using the defaults false and true. Each write
        // and field update holds the instance lock, as the setters do.
        boolean legacyIsCustomer = mivarenPrefs.getBoolean("keyIsCustomer", false);
        synchronized (this) {
            this.store.putBoolean2("a_cdb", legacyIsCustomer);
            this.isCustomer = legacyIsCustomer;
        }
        boolean legacyMonitorDrive = mivarenPrefs.getBoolean("keyMonitorDrive", true);
        synchronized (this) {
            this.store.putBoolean2("a_mno", legacyMonitorDrive);
            this.monitorDrive = legacyMonitorDrive;
        }
        List<String> list = (List) mivarenPrefs.getObject("keyCachedAccounts", List.class);
        if (list != null) {
            // Called from getInstance, cachedAccounts is still null here, so it needs a list
            // before addCachedAccount. That method then filters each entry and saves it.
            this.cachedAccounts = new ArrayList<>();
            for (String account : list) {
                addCachedAccount(account);
            }
        }
        mivarenPrefs.remove3("keyFirstName");
        mivarenPrefs.remove3("keyLastName");
        mivarenPrefs.remove3("keyUsername");
        mivarenPrefs.remove3("keyPassword");
        mivarenPrefs.remove3("keyTTAccessToken");
        mivarenPrefs.remove3("keyLanguage");
        mivarenPrefs.remove3("keyConsumerID");
        mivarenPrefs.remove3("keyIsCustomer");
        mivarenPrefs.remove3("keyMonitorDrive");
        mivarenPrefs.remove3("keyCachedAccounts");
        this.store.putInt2("a_vze", 1);
    }

    public final synchronized boolean hasCredentials() {
        return !StringUtils.isEmpty(this.username) && !StringUtils.isEmpty(this.password)
                && !StringUtils.isEmpty(this.accessToken);
    }

    /**
     * True only for a non-customer who has monitoring turned on.
     */
    public final synchronized boolean shouldMonitor() {
        if (!this.isCustomer && this.monitorDrive) {
            return true;
        }
        return false;
    }

    public final synchronized long getConsumerId() {
        return this.consumerId;
    }

    public final synchronized String getUsername() {
        return this.username;
    }

    public final synchronized String getPassword() {
        return this.password;
    }

    public final synchronized boolean isCustomer() {
        return this.isCustomer;
    }

    /**
     * Null is rejected before matching. The whole string must match Android's email pattern, not
     * just a part of it.
     */
    public static boolean isValidEmail(String email) {
        if (email == null) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPasswordFormat(String password) {
        return PasswordValidator.hasMinimumLength(password, 6);
    }

    /**
     * Accepts lengths from 3 to 350 inclusive: "ab" fails, "abc" passes, and null fails.
     */
    public static boolean isValidLength(String value) {
        if (value != null) {
            int length = value.length();
            if (length >= 3 && length <= 350) {
                return true;
            }
            return false;
        }
        return false;
    }
}
