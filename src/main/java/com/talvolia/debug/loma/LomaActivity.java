/*
 * Debug screen listing stored locations, one row each with its distance from the previous row,
 * plus a list fragment in the header area and a trailing Load more row. The shared LocationList is
 * created in onCreate, filled through upsertLocation by LocationQueryHandler results and live
 * listener updates, and nulled in onDestroy. Every fragment resume reloads from the current time
 * with clearing, while the Load more row pages back without clearing. refreshList rebuilds the
 * whole layout on each change.
 */
package com.talvolia.debug.loma;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.aware360.iDriveAware.R;
import com.mivaren.context.Diag;
import com.mivaren.context.Location;
import com.mivaren.context.LocationListener;
import com.mivaren.context.LocationManager;

import app.core.FragmentListener;

import locations.LocationComparator;
import locations.LocationItemFragment;
import locations.LocationList;
import locations.LocationListCallbacks;
import locations.LocationListFragment;
import locations.LocationListParcelable;
import locations.LocationParcelable;

import app.service.ServiceFactory;

import app.ui.BaseFragmentActivity;

import app.ui2.ButtonRowFragment;
import app.ui2.DividerFactory;
import app.ui2.HeaderFragment;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Objects;

public class LomaActivity extends BaseFragmentActivity implements LocationListCallbacks, FragmentListener {

    /**
     * Marker type with no methods; only whether a non-null instance is passed matters, because
     * LocationQueryHandler then dismisses the loading dialog.
     */
    public interface LoadCallback {
    }

    public static final int DEFAULT_POS = 0;

    /**
     * Kept sorted by LocationComparator.BY_TIMESTAMP through upsertLocation, with at most one
     * entry per timestamp when added through it; null after onDestroy.
     */
    public LocationList locations;
    public ButtonRowFragment loadMoreFragment;
    public Location currentLocation;

    @Override
    public final void onContainerReady(ServiceFactory container) {
        clearTopLayout();
        showHeaderFragment(HeaderFragment.newInstance("LoMa", true, 0));
    }

    @Override
    public final void onLayoutReady() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public final void onDataReady() {}

    @Override
    public final void onLocationUpdate(Location location) {
        currentLocation = location;
        refreshList();
    }

    @Override
    public final void onFragmentChanged(Fragment item) {
        // Compared by reference: refreshList replaces loadMoreFragment on each redraw, so only the
        // row currently shown triggers loading.
        if (item == loadMoreFragment) {
            // The button stays disabled until the query's result or failure redraws the list,
            // which stops repeated requests for the same page.
            if (loadMoreFragment.button != null) {
                loadMoreFragment.button.setText("Loading...");
            }
            if (loadMoreFragment.button != null) {
                loadMoreFragment.button.setEnabled(false);
            }

            // With no entries there is no last timestamp to page from, so a full reload is done
            // instead.
            if (locations.size() == 0) {
                reloadLocations();
            } else {
                // The next page ends 1 ms before the last entry's timestamp, e.g. ts 5000 gives
                // 4999; no callback is passed because no loading dialog was opened here.
                Location location = locations.get(locations.size() - 1);
                Calendar to = Calendar.getInstance();
                to.setTimeInMillis(location.ts - 1L);
                queryLocations(to.getTimeInMillis(), false, null);
            }
        }
    }

    public LocationListener locationListener = new LocationListener() {
        @Override
        public void OnLocationUpdated(Location location) {
            location.toString();
            // Live updates go through the same upsert as query results, so an update whose
            // timestamp is already listed replaces that entry instead of adding a duplicate.
            upsertLocation(LomaActivity.this, location);
            refreshList();
        }

        @Override
        public void RegisterFailed(int error) { }

        @Override
        public void RegisterSucceeded() { }
    };

    @Override
    public final void onCreate(Bundle b) {
        super.onCreate(b);
        locations = new LocationList();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        locations.clear();
        locations = null;
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        // Keeps indices 0 to 9 and removes the rest by clearing the subList view, so 25 entries
        // become 10; nothing is redrawn when 10 or fewer are held.
        if (locations.size() > 10) {
            locations.subList(10, locations.size()).clear();
            refreshList();
        }
    }

    @Override
    public final void onPause() {
        Objects.toString(locationListener);
        LocationManager.UnregisterLocationListener(locationListener);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        Objects.toString(locationListener);
        LocationManager.RegisterLocationListener(locationListener);
    }

    @Override
    public final void onResumeFragments() {
        super.onResumeFragments();
        reloadLocations();
    }

    public final void reloadLocations() {
        Calendar to = Calendar.getInstance();
        showLoadingDialog();
        // clearFirst is true, so the result replaces the list, and the non-null callback makes the
        // handler dismiss the dialog opened above, on success or failure.
        queryLocations(to.getTimeInMillis(), true, new LoadCallback() {});
    }

    public final void queryLocations(long toMillis, boolean clearFirst, final LoadCallback callback) {
        Date fromDate = new Date(0);
        Date toDate = new Date(toMillis);
        Diag.d("TLLomaActivity", "Query locations from " + fromDate.toString() + " to " + toDate.toString());
        // The range always starts at the epoch (0); the handler carries both dates only so a
        // failure can report them.
        LocationManager.QueryLocations(0, toMillis, 10, new LocationQueryHandler(this, clearFirst, callback, fromDate, toDate));
    }

    /**
     * The linear scan matches on timestamp only. A match is replaced in place, which keeps the
     * order because the timestamp is the same; otherwise the location is appended and the whole
     * list re-sorted.
     */
    public static void upsertLocation(LomaActivity self, Location location) {
        int i = -1;
        for (int p = 0; p < self.locations.size(); p++) {
            if (self.locations.get(p).ts == location.ts) {
                i = p;
                break;
            }
        }
        if (i >= 0) {
            self.locations.set(i, location);
        } else {
            self.locations.add(location);
            Collections.sort(self.locations, LocationComparator.BY_TIMESTAMP);
        }
    }

    public final void refreshList() {
        runIfActive(new Runnable() {
            @Override public void run() {
                double meters;

                clearScrollableLayout();
                clearMiddleLayout();

                if (!locations.isEmpty()) {
                    LocationList locList = locations;
                    Location markerLocation = currentLocation == null ? locList.get(0) : currentLocation;

                    clearTopLayout();
                    showHeaderFragment(HeaderFragment.newInstance("LoMa", true, 0));

                    Fragment locListFragment = new LocationListFragment();
                    Bundle argsList = new Bundle();
                    argsList.putParcelable("keyLomaList", new LocationListParcelable(locList));
                    argsList.putParcelable("keyMarkerLocation", new LocationParcelable(markerLocation));
                    argsList.putBoolean("keyIsShowGeoFences", false);
                    locListFragment.setArguments(argsList);
                    showHeaderFragment(locListFragment);

                    Location last_l = null;
                    for (int i = 0; i < locList.size(); ++i) {
                        Location l = locList.get(i);

                        // The first row has no previous location, so its distance is 0; a null
                        // entry also gets 0.
                        if (l == null || last_l == null) {
                            meters = 0;
                        } else {
                            // Haversine distance on a sphere of radius 6371000 m; e.g. points
                            // 0.001 degrees of latitude apart on one meridian give deltaPhi ≈
                            // 1.7453e-5 rad, a ≈ 7.615e-11, about 111.2 m.
                            double lat1 = l.lat;
                            double lon1 = l.lng;
                            double lat2 = last_l.lat;
                            double lon2 = last_l.lng;
                            double R = 6371000; // metres
                            double degToRad = 0.017453292519944444;

                            double phi1 = lat1 * degToRad;
                            double phi2 = lat2 * degToRad;
                            double deltaPhi = phi2 - phi1;
                            double deltaLambda = lon2 * degToRad - lon1 * degToRad;

                            double a = Math.sin(deltaPhi / 2) * Math.sin(deltaPhi / 2) +
                                    Math.cos(phi2) * (Math.cos(phi1) *
                                            (Math.sin(deltaLambda / 2) * Math.sin(deltaLambda / 2)));

                            // Rounding can push a just above 1, which would make sqrt(1 - a) NaN;
                            // that case is reported as 0 m.
                            if (a > 1) {
                                meters = 0;
                            } else {
                                double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
                                meters = R * c;
                            }
                        }

                        Fragment item = new LocationItemFragment();
                        Bundle args = new Bundle(3);
                        args.putParcelable("keyLocationEvent", new LocationParcelable(l));
                        args.putDouble("keyDist", meters);
                        // Location ids shown in the list are 1-based.
                        args.putInt("keyLocationId", i + 1);
                        item.setArguments(args);
                        showInScrollable(item);
                        showInScrollable(new DividerFactory());

                        last_l = l;
                    }
                }

                // Add a row with a "Load more" button at the end of the list.
                Fragment row = new ButtonRowFragment();
                Bundle args = new Bundle();
                args.putString("keyButtonText", "Load more");
                row.setArguments(args);
                loadMoreFragment = (ButtonRowFragment)row;
                showInScrollable(loadMoreFragment);
            }
        });
    }

}
