/*
 * Handles the answer to a regions query. It picks the region matching the device country, falling
 * back to "US". It saves that region as the default when its id has two letters and then continues
 * the launch sequence by fetching vehicle makes. Both failure paths report an error code starting
 * with 4 through the outer launch callback.
 */
package app.service;

import com.talvolia.datamodel.BWRegion;
import com.mivaren.context.Diag;
import com.mivaren.context.QueryHandler;
import com.mivaren.context.Region;

import app.settings.store.MivarenPrefs;

import java.util.ArrayList;
import java.util.Locale;

public final class RegionsQueryHandler implements QueryHandler {
    public final RegionStore owner;
    public final RegionStore.RegionCallback callback;

    public RegionsQueryHandler(RegionStore regionStore, RegionStore.RegionCallback regionCallback) {
        this.owner = regionStore;
        this.callback = regionCallback;
    }

    @Override
    public final void OnFail(int i, String str) {
        // The query failure is passed on as 4- plus the code, for example 4-500. The callback must
        // be a LaunchDataFetcher.RegionsCallback, or the cast throws.
        Diag.d("RegionService", "GetRegions KO: " + i + " " + str);
        RegionStore.RegionCallback regionCallback = this.callback;
        if (regionCallback != null) {
            ((LaunchDataFetcher.RegionsCallback) regionCallback).callback.onError(String.valueOf(4) + '-' + i);
        }
    }

    @Override
    public final void Result(Object obj) {
        BWRegion bWRegion;
        boolean equals;
        boolean equalsIgnoreCase;
        BWRegion bWRegion2 = null;
        // The region of the device's country wins; "US" is the fallback
        for (Region region : (ArrayList<Region>) obj) {
            equals = region.Id().equals("US");
            equalsIgnoreCase = region.Id().equalsIgnoreCase(Locale.getDefault().getCountry());
            // Trace with country CA and ids US, FR, CA: US sets the fallback, FR carries it
            // forward, CA replaces it and ends the loop. With no match, the last US seen remains,
            // or null if there was none.
            if (equals) {
                bWRegion = new BWRegion(region);
            } else {
                bWRegion = bWRegion2;
            }
            if (equalsIgnoreCase) {
                bWRegion2 = new BWRegion(region);
                break;
            }
            bWRegion2 = bWRegion;
        }
        if (bWRegion2 != null) {
            RegionStore regionStore = this.owner;
            // Only a two-letter id becomes the stored default; other ids skip storing but still
            // continue to vehicle makes.
            if (bWRegion2.getId().length() == 2) {
                Diag.d("RegionService",
                        new StringBuilder("set default: ").append(bWRegion2.getLabel()).toString());
                regionStore.region = bWRegion2;
                ((MivarenPrefs) regionStore.preferences).putObject("keyDefaultRegion", bWRegion2);
            }
            RegionStore.RegionCallback regionCallback = this.callback;
            if (regionCallback != null) {
                LaunchDataFetcher.RegionsCallback regionsCallback = (LaunchDataFetcher.RegionsCallback) regionCallback;
                // Success chains on to fetching vehicle makes, passing the same outer callback
                // along.
                regionsCallback.service.fetchVehicleMakes(regionsCallback.callback);
            }
            return;
        }
        // No matching or US region gives the error text 4/?.
        RegionStore.RegionCallback regionCallback = this.callback;
        if (regionCallback != null) {
            ((LaunchDataFetcher.RegionsCallback) regionCallback).callback.onError(String.valueOf(4) + '/' + '?');
        }
    }
}
