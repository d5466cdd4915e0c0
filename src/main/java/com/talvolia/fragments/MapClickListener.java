/*
 * Click handler that opens the first address of a row's job in Google Maps through a geo: URI. It
 * prefers the address text as the query, with the coordinates as a hint, and falls back to the raw
 * coordinates when the text equals the NA string. Nothing opens when the job has no addresses or
 * has neither text nor usable coordinates.
 */
package com.talvolia.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWAddress;
import com.talvolia.datamodel.BWJob;

import app.ui.BaseFragmentActivity;

import java.util.List;

public final class MapClickListener implements View.OnClickListener {

    public final JobListAdapter owner;
    public final JobListAdapter.JobViewHolder item;

    public MapClickListener(JobListAdapter owner, JobListAdapter.JobViewHolder item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {

        BaseFragmentActivity a = owner.activityRef.get();
        if (a == null) return;

        BWJob job = item.job;
        if(job == null) return;

        List<BWAddress> locations = job.getAddresses();
        if(locations.isEmpty())
            return;

        BWAddress address = locations.get(0);

        try {
            double lat = address.getLat();
            double lng = address.getLng();
            String addr = address.getAddressString(owner.getContext());

            // Address text counts as present unless it equals the localized NA string.
            boolean hasAddress = !addr.equals(a.getString(R.string.NA));

            // With no text, a latitude or longitude of exactly 0.0 ends the click; for example lat
            // 0.0, lng 12.5 opens nothing.
            if (!hasAddress && (lat == 0.0 || lng == 0.0))
                return;

            StringBuilder builder = new StringBuilder();
            builder.append("geo:");

            // Example: lat 51.5, lng -0.1 with text "Main St 1" gives
            // geo:51.5,-0.1?q=Main%20St%201; without text it gives geo:0,0?q=51.5,-0.1.
            if (hasAddress) {
                builder.append(lat).append(",").append(lng);
                builder.append("?q=");
                builder.append(Uri.encode(addr));
            } else {
                builder.append("0,0");
                builder.append("?q=");
                builder.append(lat).append(",").append(lng);
            }

            Uri uri = Uri.parse(builder.toString());

            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            // The intent targets only the Google Maps package; if it is not installed
            // startActivity throws and the catch below ends the click with nothing shown.
            i.setPackage("com.google.android.apps.maps");
            a.startActivity(i);
        } catch (Exception e) {
        }
    }
}
