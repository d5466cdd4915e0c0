package app.journey3;

import android.os.Handler;

import com.mivaren.context.QueryHandler;

import java.util.ArrayList;

import app.map.delegate.MapPointUtils;

/**
 * QueryHandler for route queries: hands the result to the UI thread for drawing,
 * or resets the save layout and reports an error on failure.
 */
public final class RouteQueryCallback implements QueryHandler {

    public final AddJourneyFragment owner;
    /**
     * Stamp of this request; RouteDrawTask compares it with routeState.requestTime to discard
     * stale results.
     */
    public final long requestTime;

    public RouteQueryCallback(AddJourneyFragment owner, long requestTime) {
        this.owner = owner;
        this.requestTime = requestTime;
    }

    @Override
    public void Result(Object result) {
        // The result is treated as the raw route list; drawing is posted to the fragment's
        // handler.
        ArrayList routes = (ArrayList) result;
        Handler handler = owner.handler;
        // Without a handler the result is dropped silently, with no error shown.
        if (handler != null) {
            handler.post(new RouteDrawTask(this, routes));
        }
    }

    @Override
    public void OnFail(int errorCode, String message) {
        Handler handler = owner.handler;
        // Same on failure; errorCode and message are not used.
        if (handler == null) return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                owner.animateSaveLayout(false);
                MapPointUtils.showError(owner.getContext());
            }
        });
    }
}
