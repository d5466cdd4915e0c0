/*
 * Formats the captured distance with the short distance formatter, using the activity's
 * application context, and shows the text as body text on the handler's view; the constructor only
 * stores the handler and value, and run does the work.
 */
package com.talvolia.activities;

import app.service.DistanceFormatter;

public final class StatusUpdateRunnable implements Runnable {
    public final StatusActivity.ActivityHandler handler;
    public final Double distance;

    public StatusUpdateRunnable(StatusActivity.ActivityHandler activityHandler,
                                Double distance) {
        this.handler = activityHandler;
        this.distance = distance;
    }

    public final void run() {
        StatusActivity.ActivityHandler handler = this.handler;
        handler.view.showBodyText(DistanceFormatter.formatDistanceShort(handler.activity.getApplicationContext(), this.distance));
    }
}
