/*
 * Receives the asynchronous answer to one location query started by LomaActivity.queryLocations
 * and applies it to that activity: a result is merged into the activity's list, and a failure is
 * logged and shown in an alert. Either way the list is redrawn. When a LoadCallback was given, the
 * loading dialog is then dismissed through RefreshRunnable; only reloadLocations passes one.
 */
package com.talvolia.debug.loma;

import androidx.appcompat.app.AlertDialog;

import com.mivaren.context.Diag;
import com.mivaren.context.Location;
import com.mivaren.context.QueryHandler;

import java.util.ArrayList;
import java.util.Date;

public final class LocationQueryHandler implements QueryHandler {

    public final LomaActivity activity;
    public final boolean clearFirst;
    public final LomaActivity.LoadCallback callback;
    public final Date fromDate;
    public final Date toDate;

    public LocationQueryHandler(
            LomaActivity activity,
            boolean clearFirst,
            LomaActivity.LoadCallback callback,
            Date fromDate,
            Date toDate)
    {
        this.activity = activity;
        this.clearFirst = clearFirst;
        this.callback = callback;
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    @Override
    public final void OnFail(int error, String s) {
        String message = "Failed to query locations from "
                + fromDate.toString() + " to " + toDate.toString()
                + " : " + error;
        Diag.e("TLLomaActivity", message);
        // Redrawing also replaces the Load more row, whose button was disabled when paging
        // started, with a fresh enabled one.
        activity.refreshList();
        if (callback != null) {
            activity.runIfActive(new RefreshRunnable(activity));
        }
        activity.runIfActive(new Runnable() {
            @Override public void run() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                dialog.setMessage(message);
                dialog.setPositiveButton("OK", null);
                dialog.show();
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void Result(Object result) {
        ArrayList<Location> locations = (ArrayList<Location>)result;
        Diag.d("TLLomaActivity", "Got " + locations.size() + " locations");

        // The list is nulled in onDestroy, so a result arriving after the activity is destroyed is
        // dropped.
        if (activity.locations == null) {
            return;
        }
        if (clearFirst) {
            activity.locations.clear();
        }
        for (Location t: locations) {
            LomaActivity.upsertLocation(activity, t);
        }

        activity.refreshList();
        if (callback != null) {
            activity.runIfActive(new RefreshRunnable(activity));
        }
    }
}
