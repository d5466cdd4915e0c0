/*
 * Builds and wires the app's services once per process. getInstance creates a single factory under
 * a class lock, and initServices constructs each service in dependency order, handing earlier ones
 * into later ones. A service is created only while its field is still null, so another
 * initServices call fills only the gaps. getService maps an integer code to one of these services,
 * each returned as a JobStore. Fields are named apart from their types (scores holds a
 * RegionStore, scores2 a TripService), so check the assignments in initServices to see which
 * service a field carries.
 */
package app.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import broadcast.BroadcastHelper;
import app.core.Config;
import app.image.ImageCache;
import app.lifecycle.ActivityTracker;
import app.media.MediaCache;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import app.settings.store.LongStore;
import app.settings.store.MivarenPrefs;

import com.talvolia.common.BWApplication;
import com.talvolia.datamodel.BWJobFilter;
import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWSchedule;
import com.talvolia.datamodel.BWVehicleIdentity;
import com.talvolia.messaging.db.MessagingDB;
import com.talvolia.network.api.TlNetworkClient;
import com.mivaren.context.Diag;

import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class ServiceFactory {
    /**
     * volatile lets the double-checked lock publish a fully built factory; instance is assigned
     * only after initServices returns, so no thread sees a half-wired one.
     */
    public static volatile ServiceFactory instance;
    public AuthService account;
    public ChatService chat;
    public DatabaseService database;
    public AccountManager dataSync;
    public SyncStateService dashboard;
    public ScoreReportCache jobs;
    public LaunchDataFetcher jobs2;
    public ActivityTracker lifecycleCallbacks;
    public DistanceFormatter preferences;
    public RegionStore scores;
    public OrganizationService schedules;
    public TripService scores2;
    public ThemeManager theme;
    public SyncUpManager trips;
    public VehicleMakesLoader undoneJobs;
    public JobRepository vehicleIdentities;
    public VinliTokenService vehicleIdentities2;

    /**
     * Every call returns the same factory, and only the context of the first call is stored in the
     * services; contexts passed later are ignored.
     */
    public static ServiceFactory getInstance(Context context) {
        if (instance == null) {
            synchronized (ServiceFactory.class) {
                if (instance == null) {
                    Diag.d("ServiceFactory", "ServiceFactory init");
                    ServiceFactory factory = new ServiceFactory();
                    factory.initServices(context);
                    instance = factory;
                }
            }
        }
        return instance;
    }

    /**
     * Example: code 16 returns the TripService in scores2, and code 17 the VehicleMakesLoader in
     * undoneJobs. Codes without a case, such as 0 or 1, throw a RuntimeException.
     */
    public final JobStore getService(int i) {
        switch (i) {
            case 2:
                return this.schedules;
            case 10:
                return this.preferences;
            case 13:
                return this.account;
            case 20:
                return this.dashboard;
            case 29:
                return this.theme;
            case 15:
                return this.database;
            case 16:
                return this.scores2;
            case 17:
                return this.undoneJobs;
            case 18:
                return this.scores;
            case 19:
                return this.trips;
            case 23:
                return this.dataSync;
            case 24:
                return this.jobs2;
            case 26:
                return this.chat;
            case 27:
                return this.jobs;
            case 28:
                return this.vehicleIdentities2;
            case 30:
                return this.lifecycleCallbacks;
            case 31:
                return this.vehicleIdentities;
            default:
                throw new RuntimeException("This service doesn't exist");
        }
    }

    /**
     * Creates the ChatService once. It shares the Room MessagingDB singleton and the MediaCache
     * registered under "/messaging/media", and is added to the application's components as a weak
     * reference. A call made when chat is already set does nothing, even if the arguments differ.
     */
    public final void initChatService(Context context, AuthService authService, AccountManager bringIntoFocusManager) {
        if (this.chat == null) {
            ChatService chatService = new ChatService();
            this.chat = chatService;
            Diag.d("ChatService", "init");
            chatService.context = context;
            chatService.serviceContainer = authService;
            chatService.connectivity = bringIntoFocusManager;
            // profile comes from app.core.AccountManager, a different class from this package's
            // AccountManager passed in as bringIntoFocusManager.
            chatService.profile = app.core.AccountManager.getInstance(context);
            MessagingDB messagingDb;
            // MessagingDB is built lazily under its own lock, so concurrent callers share one Room
            // instance.
            synchronized (MessagingDB.lock) {
                if (MessagingDB.instance == null) {
                    RoomDatabase.Builder builder = Room.databaseBuilder(context.getApplicationContext(), MessagingDB.class, "Messaging.db");
                    // On a schema version change with no migration, Room drops and recreates the
                    // messaging tables, so stored messages are lost.
                    builder.fallbackToDestructiveMigration();
                    MessagingDB.instance = (MessagingDB) builder.build();
                }
                messagingDb = MessagingDB.instance;
            }
            chatService.database = messagingDb;
            chatService.typingUsers = new HashMap<>();
            chatService.progressStates = new HashMap<>();
            chatService.mediaStates = new HashMap<>();
            HashMap<String, MediaCache> caches = MediaCache.instances;
            MediaCache mediaCache;
            // The map stays locked across the lookup and the insert, so two callers can't each
            // create a cache for the same path.
            synchronized (caches) {
                mediaCache = caches.get("/messaging/media");
                if (mediaCache == null) {
                    try {
                        mediaCache = new MediaCache(context);
                        caches.put("/messaging/media", mediaCache);
                    } catch (FileNotFoundException e) {
                        // If the cache can't be created the service gets a null mediaCache and the
                        // map keeps no entry, so the next lookup for this path tries again.
                        mediaCache = null;
                    }
                }
                if (mediaCache != null) {
                    // 52428800 bytes is 50 × 1024 × 1024. The limit is set on every call,
                    // including on a cache that another caller created.
                    mediaCache.maxSize = 52428800L;
                }
            }
            // The application list holds the service only weakly, so the factory's chat field is
            // what keeps it alive.
            chatService.mediaCache = mediaCache;
            ((BWApplication) context.getApplicationContext()).components.add(new WeakReference(chatService));
        }
    }

    /**
     * Each block reads the fields it depends on just before it, so the order matters. The database
     * comes first, then AuthService, which several later services take, then ThemeManager,
     * ScoreReportCache and the rest. Moving a block above the one that fills a field it reads
     * would hand null to the new service.
     */
    public final void initServices(Context context) {
        if (this.database == null) {
            DatabaseService newDatabase = new DatabaseService();
            this.database = newDatabase;
            newDatabase.context = context;
            SQLiteDatabase db = DatabaseService.database;
            // DatabaseService.database is static. An open handle from an earlier instance is reused
            // instead of being opened a second time.
            if (db == null) {
                newDatabase.migrate(context);
            } else if (!db.isOpen()) {
                // a closed shared handle is dropped and opened again
                DatabaseService.database = null;
                newDatabase.migrate(context);
            }
        }
        if (this.preferences == null) {
            this.preferences = new DistanceFormatter();
        }
        if (this.scores == null) {
            this.scores = new RegionStore();
            this.scores.preferences = MivarenPrefs.getInstance(context);
        }
        DatabaseService databaseService = this.database;
        if (this.account == null) {
            AuthService authService = new AuthService();
            this.account = authService;
            authService.settings = MivarenPrefs.getInstance(context);
            authService.databaseService = databaseService;
            authService.session = app.core.AccountManager.getInstance(context);
            authService.clientId = Config.getLocale(context);
            // The same TlNetworkClient goes into both networkClient and apiClient, and the
            // callback given to it is built around this AuthService.
            authService.networkClient = authService.apiClient = new TlNetworkClient(context, new AuthClientCallback(authService));
        }
        DatabaseService databaseService2 = this.database;
        if (this.trips == null) {
            this.trips = new SyncUpManager();
            this.trips.database = databaseService2;
        }
        if (this.undoneJobs == null) {
            VehicleMakesLoader vehicleMakesLoader = new VehicleMakesLoader();
            this.undoneJobs = vehicleMakesLoader;
            vehicleMakesLoader.context = context;
            // Vehicle identities saved under the v1 and v2 keys are removed on every start; only
            // the v3 list is loaded.
            LongStore store = vehicleMakesLoader.store = MivarenPrefs.getInstance(context);
            vehicleMakesLoader.dataSource = databaseService2;
            ((MivarenPrefs) store).remove("keyVehicleIdentities_v1");
            ((MivarenPrefs) vehicleMakesLoader.store).remove("keyVehicleIdentities_v2");
            BWVehicleIdentity.List list = ((MivarenPrefs) vehicleMakesLoader.store).getObject("keyVehicleIdentities_v3", BWVehicleIdentity.List.class);
            vehicleMakesLoader.identityList = list;
            // With nothing stored under v3 an empty list is used, so identityList is never null
            // after this block; a stored list is sorted with BWVehicleIdentity.COMPARATOR.
            if (list == null) {
                vehicleMakesLoader.identityList = new BWVehicleIdentity.List();
            } else {
                Collections.sort(list, BWVehicleIdentity.COMPARATOR);
            }
        }
        AuthService authService = this.account;
        if (this.theme == null) {
            ThemeManager themeManager = new ThemeManager();
            this.theme = themeManager;
            themeManager.context = context;
            themeManager.resources = context.getResources();
            themeManager.repository = authService;
            themeManager.preferences = MivarenPrefs.getInstance(context);
            // Theme images are cached on disk under "theme/images" as PNG; PNG is lossless, so the
            // quality of 100 doesn't change the output.
            ImageCache.Params params = new ImageCache.Params(context, "theme/images");
            params.diskCacheEnabled = true;
            params.compressFormat = Bitmap.CompressFormat.PNG;
            params.compressQuality = 100;
            themeManager.imageLoader = new ImageCache(params);
            // An install without theming (meta-data theme.enable) clears any stored theme first,
            // so reapplyTheme reads the built-in one.
            if (!Config.isThemeEnabled(context)) {
                themeManager.clearTheme();
            }
            themeManager.reapplyTheme();
        }
        AuthService authService2 = this.account;
        if (this.jobs == null) {
            ScoreReportCache scoreReportCache = new ScoreReportCache();
            this.jobs = scoreReportCache;
            // Reports saved under keyScoreReport and its v2 and v3 keys are deleted on every
            // start, so none of them survives a restart.
            LongStore store = scoreReportCache.preferences = MivarenPrefs.getInstance(context);
            scoreReportCache.repository = authService2;
            scoreReportCache.context = context;
            ((MivarenPrefs) store).remove("keyScoreReport");
            ((MivarenPrefs) scoreReportCache.preferences).remove("keyScoreReport_v2");
            ((MivarenPrefs) scoreReportCache.preferences).remove("keyScoreReport_v3");
        }
        AuthService authService3 = this.account;
        if (this.vehicleIdentities2 == null) {
            VinliTokenService vinliTokenService = new VinliTokenService();
            this.vehicleIdentities2 = vinliTokenService;
            LongStore store = vinliTokenService.storage = MivarenPrefs.getInstance(context);
            vinliTokenService.account = authService3;
            // The token is read only when the key exists; otherwise vinliToken stays null.
            if (((MivarenPrefs) store).contains("keyVinliToken")) {
                vinliTokenService.vinliToken = ((MivarenPrefs) vinliTokenService.storage).getString("keyVinliToken");
            }
        }
        if (this.lifecycleCallbacks == null) {
            // This block runs only while lifecycleCallbacks is null, so the tracker is registered
            // once; a second registration would deliver every activity event twice.
            ActivityTracker activityTracker = this.lifecycleCallbacks = new ActivityTracker();
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(activityTracker);
        }
        AuthService authService4 = this.account;
        ThemeManager themeManager = this.theme;
        if (this.dataSync == null) {
            AccountManager accountManager = new AccountManager();
            this.dataSync = accountManager;
            // settings and prefs are the same MivarenPrefs object, and engine and authService are
            // the same AuthService.
            accountManager.settings = accountManager.prefs = MivarenPrefs.getInstance(context);
            accountManager.engine = accountManager.authService = authService4;
            // repository here is the ThemeManager, which must already be built by this point.
            accountManager.repository = themeManager;
            // session is the app.core.AccountManager, not the AccountManager of this package that
            // is being built.
            accountManager.session = app.core.AccountManager.getInstance(context);
        }
        DatabaseService databaseService3 = this.database;
        ScoreReportCache scoreReportCache = this.jobs;
        if (this.schedules == null) {
            OrganizationService organizationService = new OrganizationService();
            this.schedules = organizationService;
            organizationService.store = databaseService3;
            organizationService.reportService = scoreReportCache;
            organizationService.broadcaster = BroadcastHelper.getInstance(context);
            // Each list is refilled under its own lock, so a reader that synchronises on the same
            // list never sees it half-filled.
            synchronized (organizationService.schedules) {
                organizationService.schedules.clear();
                // getSchedules(false) fills schedules and getSchedules(true) fills staleSchedules.
                // Schedules without an organisation are left out of both, and both lists are
                // sorted by organisation.
                for (BWSchedule schedule : databaseService3.getSchedules(false)) {
                    if (schedule.getBwOrganisation() != null) {
                        organizationService.schedules.add(schedule);
                    }
                }
                Collections.sort(organizationService.schedules, BWSchedule.COMPARATOR_SCHEDULE_BY_ORG);
                // SCHEDULE_UPDATE is sent only when the recomputed duty state differs, and it is
                // sent while the lock is still held.
                if (organizationService.updateOnDutyState()) {
                    Intent intent = new Intent("com.talvolia.broadcast.SCHEDULE_UPDATE");
                    organizationService.broadcaster.send(intent);
                }
            }
            synchronized (organizationService.staleSchedules) {
                organizationService.staleSchedules.clear();
                for (BWSchedule schedule : databaseService3.getSchedules(true)) {
                    if (schedule.getBwOrganisation() != null) {
                        organizationService.staleSchedules.add(schedule);
                    }
                }
                Collections.sort(organizationService.staleSchedules, BWSchedule.COMPARATOR_SCHEDULE_BY_ORG);
            }
            synchronized (organizationService.organizations) {
                organizationService.organizations.clear();
                // The loader's result must be non-null, because addAll throws on null.
                List list = (List) databaseService3.readTransaction(new OrganizationLoader());
                organizationService.organizations.addAll(list);
                Collections.sort(organizationService.organizations, BWOrganization.COMPARATOR_ORG);
            }
            organizationService.dataCache = app.core.AccountManager.getInstance(context);
        }
        // Called only after account and dataSync exist, since the chat service takes both.
        initChatService(context, this.account, this.dataSync);
        DatabaseService databaseService4 = this.database;
        OrganizationService organizationService = this.schedules;
        if (this.scores2 == null) {
            TripService tripService = new TripService();
            this.scores2 = tripService;
            tripService.context = context;
            tripService.intentSender = BroadcastHelper.getInstance(context);
            tripService.scheduleService = organizationService;
            tripService.database = databaseService4;
            tripService.listeners = new HashMap<>();
            // With lastRefreshMillis still 0 and distanceLimit set to the full allowance,
            // refreshRemainingDistance passes both of its early-return checks and loads trips in
            // the background, with no callback.
            if (app.core.AccountManager.getInstance(context).hasCredentials()) {
                tripService.distanceLimit = tripService.getDistanceLimit();
                tripService.refreshRemainingDistance(null);
            }
        }
        OrganizationService organizationService2 = this.schedules;
        VehicleMakesLoader vehicleMakesLoader = this.undoneJobs;
        TripService tripService = this.scores2;
        AccountManager bringIntoFocusManager = this.dataSync;
        ScoreReportCache scoreReportCache2 = this.jobs;
        if (this.dashboard == null) {
            SyncStateService syncStateService = new SyncStateService();
            this.dashboard = syncStateService;
            syncStateService.context = context;
            syncStateService.preferences = MivarenPrefs.getInstance(context);
            syncStateService.organizationService = organizationService2;
            syncStateService.vehicleService = vehicleMakesLoader;
            syncStateService.tripService = tripService;
            // jobService gets the AccountManager from dataSync, and vehicleService gets the
            // VehicleMakesLoader.
            syncStateService.jobService = bringIntoFocusManager;
            syncStateService.scoreService = scoreReportCache2;
        }
        OrganizationService organizationService3 = this.schedules;
        if (this.vehicleIdentities == null) {
            JobRepository jobRepository = new JobRepository();
            this.vehicleIdentities = jobRepository;
            jobRepository.context = context;
            jobRepository.broadcaster = BroadcastHelper.getInstance(context);
            jobRepository.service = organizationService3;
            jobRepository.filter = new BWJobFilter();
            // Paging starts at page 1 of 1, not loading, with an empty BWJobFilter.
            jobRepository.currentPage = 1;
            jobRepository.pageCount = 1;
            jobRepository.loading = false;
        }
        DatabaseService databaseService5 = this.database;
        RegionStore regionStore = this.scores;
        VehicleMakesLoader vehicleMakesLoader2 = this.undoneJobs;
        AccountManager bringIntoFocusManager2 = this.dataSync;
        SyncStateService syncStateService = this.dashboard;
        JobRepository jobRepository = this.vehicleIdentities;
        if (this.jobs2 == null) {
            // Built last because it takes the SyncStateService and JobRepository created just
            // above; settings gets the DatabaseService, and organizationService gets the
            // AccountManager.
            LaunchDataFetcher launchDataFetcher = new LaunchDataFetcher();
            this.jobs2 = launchDataFetcher;
            launchDataFetcher.context = context;
            launchDataFetcher.settings = databaseService5;
            launchDataFetcher.regionService = regionStore;
            launchDataFetcher.vehicleService = vehicleMakesLoader2;
            launchDataFetcher.syncService = syncStateService;
            launchDataFetcher.organizationService = bringIntoFocusManager2;
            launchDataFetcher.jobService = jobRepository;
        }
    }
}
