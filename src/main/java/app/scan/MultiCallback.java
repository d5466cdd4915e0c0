/*
 * Implements four callback interfaces around one target object. No method reads kind; each casts
 * target to the type it needs, so only the method matching the passed target runs without a
 * ClassCastException. call reschedules every stored event context, apply groups cursor rows into a
 * map of sets, and logEvent forwards to AnalyticsDeferredProxy.
 */
package app.scan;

import android.database.Cursor;
import android.os.Bundle;

import com.google.firebase.crashlytics.AnalyticsDeferredProxy;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.contexts.EventContext;
import app.encoding.EventFormat;
import app.events.LogEventStore;
import app.functional.Function;
import app.retry.RetryPolicy;
import app.scheduling.ContextRescheduler;

public final class MultiCallback implements Function, RetryPolicy.ResponseHandler, LogEventStore.DatabaseAction, AnalyticsEventLogger {

    public final Object target;
    public final int kind;

    public MultiCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }


    @Override
    public final void logEvent(String name, Bundle params) {
        AnalyticsDeferredProxy.b((AnalyticsDeferredProxy)this.target, name, params);
    }

    @Override
    public final Object call() {
        ContextRescheduler rescheduler = (ContextRescheduler) target;
        // Every context loaded from the store goes to the scheduler with 1 as the second argument.
        for (EventContext context : rescheduler.store.loadContexts()) {
            rescheduler.scheduler.schedule(context, 1);
        }
        return null;
    }

    @Override
    public final Object apply(Object value) {
        // Builds a map from the id in column 0 to a set of entries made from columns 1 and 2.
        // Example: rows (5,a,x), (5,b,y), (7,c,z) give 5 → {a/x, b/y} and 7 → {c/z}. The long id
        // is boxed into a Long key.
        Map map = (Map)this.target;
        Cursor cursor = (Cursor)value;
        EventFormat format = LogEventStore.DEFAULT_FORMAT;

        while(cursor.moveToNext()) {
            long id = cursor.getLong(0);
            Set set = (Set)map.get(id);
            // A set is created the first time an id is seen.
            if (set == null) {
                set = new HashSet();
                map.put(id, set);
            }

            set.add(new LogEventStore.MetadataEntry(cursor.getString(1), cursor.getString(2)));
        }

        return null;
    }

}
