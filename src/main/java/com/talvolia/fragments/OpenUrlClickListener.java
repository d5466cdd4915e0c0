/*
 * When clicked, opens the URL of the job shown in the given row with an ACTION_VIEW intent from
 * the adapter's current activity. Nothing happens when the activity reference is empty or the URL
 * is null or empty.
 */
package com.talvolia.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.ui.BaseFragmentActivity;

public final class OpenUrlClickListener
  implements View.OnClickListener
{
    public final JobListAdapter owner;
    public final JobListAdapter.JobViewHolder holder;

    @Override
    public void onClick(View v)
    {
        BaseFragmentActivity a = owner.activityRef.get();
        if (a == null)
            return;

        // holder.job is read at click time, so a recycled holder opens the job it currently shows.
        String url = holder.job.getUrl();
        if (url == null || url.isEmpty())
            return;

        Intent iWeb = new Intent(Intent.ACTION_VIEW);
        iWeb.setData(Uri.parse(url));
        try {
            // When no installed app can handle the URI, the exception is caught and the click has
            // no effect.
            a.startActivity(iWeb);
        } catch (ActivityNotFoundException e) {
            // No app can open this URL; the click does nothing.
        }
    }

    public OpenUrlClickListener(JobListAdapter owner, JobListAdapter.JobViewHolder holder)
    {
        this.owner = owner;
        this.holder = holder;
    }
}
