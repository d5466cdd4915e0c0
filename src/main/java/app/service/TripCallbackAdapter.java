/*
 * Forwards TripActionCallback results to the callback held by a TripActionRunner. outer.callback
 * is read on each call rather than copied, so the current value is used, and a null callback drops
 * the result.
 */
package app.service;

public final class TripCallbackAdapter implements TripService.TripActionCallback {
    public final TripService.TripActionRunner outer;

    public TripCallbackAdapter(TripService.TripActionRunner outer) {
        this.outer = outer;
    }

    @Override
    public void onError(String errorMessage) {
        if (outer.callback != null) {
            outer.callback.onError(errorMessage);
        }
    }

    @Override
    public void onSuccess() {
        if (outer.callback != null) {
            outer.callback.onSuccess();
        }
    }
}
