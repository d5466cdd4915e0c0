/*
 * Runs the chain of fetches needed at launch: client configs, regions, vehicle makes, vehicle
 * classes and identity config, then the undone job count and an optional sync down, after which
 * the caller's listener hears success. Most steps first check whether their data is already at
 * hand. If it is not, the step waits for the server and moves to the next step from that request's
 * success callback, passing errors to the listener. If it is, the step starts a refresh with no
 * callback and moves on at once. fetchLaunchData wraps the listener in LaunchResultWrapper so
 * errors are logged.
 */
package app.service;

import android.content.Context;

import app.core.AppMetaData;
import app.settings.store.MivarenPrefs;
import com.talvolia.datamodel.BWRegion;
import com.talvolia.datamodel.BWVehicleType;
import com.mivaren.context.FleetManager;

import java.util.Locale;

public final class LaunchDataFetcher implements JobStore {
    public Context context;
    public DatabaseService settings;
    public RegionStore regionService;
    public VehicleMakesLoader vehicleService;
    public SyncStateService syncService;
    public AccountManager organizationService;
    public JobRepository jobService;

    public final void fetchLaunchData(LaunchResultListener callback) {
        LaunchResultWrapper wrapper = new LaunchResultWrapper(callback);
        // Without a client config the chain waits: OrganizationFetchCallback goes on to
        // fetchRegions only after the configs arrive.
        if (this.organizationService.getClientConfig() == null) {
            this.organizationService.requestClientConfigs(new OrganizationFetchCallback(this, wrapper));
            return;
        }

        // When a config is already present, the configs are requested again without a callback,
        // and the chain does not wait for them.
        this.organizationService.requestClientConfigs(null);
        fetchRegions(wrapper);
    }

    public final void fetchOrganization(LaunchResultListener callback) {
        ConfigSuccessListener configListener;
        // With no identity config yet, the job fetch starts only from the listener's onSuccess,
        // after the config has been fetched.
        if (this.organizationService.getIdentityConfig() == null) {
            AccountManager service = this.organizationService;
            final LaunchDataFetcher dataFetcher = this;
            AccountManager.AccountListener listener = new AccountManager.AccountListener() {
                @Override
                public final void onSuccess() {
                    dataFetcher.fetchJobsAndSync(callback);
                }
                @Override
                public final void onError(String fault) {
                    callback.onError(fault);
                }
            };
            configListener = new ConfigSuccessListener(service, listener);
            service.authService.networkClient.fetchPageIdentityConfig(new IdentityConfigCallback(service, configListener));
        } else {
            AccountManager service = this.organizationService;
            // A null listener makes this a background refresh; fetchJobsAndSync runs right away
            // without waiting for it.
            configListener = new ConfigSuccessListener(service, null);
            service.authService.networkClient.fetchPageIdentityConfig(new IdentityConfigCallback(service, configListener));
            fetchJobsAndSync(callback);
        }
    }

    public final void fetchRegions(LaunchResultListener callback) {
        RegionStore service = this.regionService;
        BWRegion regions = service.region;
        // The region is read from memory first, then from the stored default under
        // keyDefaultRegion, which is also kept in memory for later calls.
        if (regions == null) {
            regions = ((MivarenPrefs) service.preferences).getObject("keyDefaultRegion", BWRegion.class);
            service.region = regions;
        }
        if (regions == null) {
            RegionStore service2 = this.regionService;
            // With no region available, the chain goes on to vehicle makes once the regions arrive.
            RegionStore.RegionCallback regionsCallback = new RegionsCallback(this, callback);
            FleetManager.GetRegions(new RegionsQueryHandler(service2, regionsCallback));
        } else {
            RegionStore service3 = this.regionService;
            // A known region still sends a region query, with no callback, before moving straight
            // on.
            RegionsQueryHandler listener = new RegionsQueryHandler(service3, null);
            FleetManager.GetRegions(listener);
            fetchVehicleMakes(callback);
        }
    }

    public final void fetchVehicleClasses(LaunchResultListener callback) {
        // When the check returns false, the next step waits for the vehicle class query; when it
        // is true, the query runs in the background and the chain moves on.
        Boolean query = this.settings.readTransaction(new VehicleClassCheck());
        if (!query) {
            VehicleMakesLoader service = this.vehicleService;
            final LaunchDataFetcher dataFetcher = this;
            VehicleMakesLoader.VehicleErrorCallback classesCallback = new VehicleMakesLoader.VehicleErrorCallback() {
                @Override
                public final void onSuccess() {
                    dataFetcher.fetchOrganization(callback);
                }
                @Override
                public final void onError(String error) {
                    callback.onError(error);
                }
            };
            VehicleClassQueryHandler handler = new VehicleClassQueryHandler(service, classesCallback);
            FleetManager.QueryVehicleClasses(handler);
        } else {
            VehicleMakesLoader service2 = this.vehicleService;
            VehicleClassQueryHandler handler2 = new VehicleClassQueryHandler(service2, null);
            FleetManager.QueryVehicleClasses(handler2);
            fetchOrganization(callback);
        }
    }

    public final void fetchVehicleMakes(LaunchResultListener callback) {
        // Makes are fetched only when the vehicle.type.enable metadata flag is set and no vehicle
        // type is stored under keyVehicleType; the flag counts as false when absent.
        boolean enabled = AppMetaData.getBooleanMetaData(this.context, "vehicle.type.enable", false);
        BWVehicleType vehicleData;
        MivarenPrefs prefs = (MivarenPrefs) MivarenPrefs.getInstance(this.context);
        vehicleData = prefs.getObject("keyVehicleType", BWVehicleType.class);
        if (enabled && vehicleData == null) {
            VehicleMakesLoader service = this.vehicleService;
            final LaunchDataFetcher dataFetcher = this;
            VehicleMakesLoader.VehicleErrorCallback errorCallback = new VehicleMakesLoader.VehicleErrorCallback() {
                @Override
                public final void onSuccess() {
                    dataFetcher.fetchVehicleClasses(callback);
                }
                @Override
                public final void onError(String error) {
                    callback.onError(error);
                }
            };
            VehicleMakesQueryHandler handler = new VehicleMakesQueryHandler(service, errorCallback);
            // Makes are asked for in the device's default language, e.g. "fr" for a French locale.
            String language = Locale.getDefault().getLanguage();
            FleetManager.GetVehicleMakes(language, handler);
        } else {
            // Otherwise no make query is sent at all and the chain goes straight to vehicle
            // classes.
            fetchVehicleClasses(callback);
        }
    }

    public final void fetchJobsAndSync(LaunchResultListener callback) {
        JobUndoneCountHandler countHandler;
        JobRepository repository = this.jobService;
        countHandler = new JobUndoneCountHandler(repository);
        // The undone job count is requested on every call and is not waited for.
        FleetManager.GetJobsUndoneCount(countHandler);

        SyncStateService service = this.syncService;
        SyncDownCallback syncCallback = new SyncDownCallback(callback);

        // keyNeedSyncDown counts as false when absent, and then the launch ends here with success;
        // otherwise vehicles are queried and the sync down chain reports to the listener.
        boolean needSyncDown = ((MivarenPrefs) service.preferences).getBoolean("keyNeedSyncDown", false);
        if (!needSyncDown) {
            syncCallback.onSuccess();
        } else {
            VehicleMakesLoader vehicleService = service.vehicleService;
            SyncDownVehicleCallback vehicleCallback = new SyncDownVehicleCallback(service, syncCallback);
            VehicleQueryListener queryListener = new VehicleQueryListener(vehicleService, vehicleCallback);
            FleetManager.QueryVehicles(queryListener);
        }
    }

    /** The launch step that the name of the splash screen's listener gives: fetchLaunchData. */
    public final void checkInitData(LaunchResultListener callback) {
        fetchLaunchData(callback);
    }

    /**
     * Waits for the regions of a launch that had none stored: RegionsQueryHandler goes on with
     * service.fetchVehicleMakes(callback), or reports its error to callback.
     */
    public static final class RegionsCallback implements RegionStore.RegionCallback {
        public final LaunchDataFetcher service;
        public final LaunchResultListener callback;

        public RegionsCallback(LaunchDataFetcher service, LaunchResultListener callback) {
            this.service = service;
            this.callback = callback;
        }
    }

    /**
     * Final result of the launch chain: onSuccess after the last step, or onError with a step's
     * fault message, which stops the chain.
     */
    public interface LaunchResultListener {
        void onSuccess();
        void onError(String message);
    }
}
