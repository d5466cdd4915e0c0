/*
 * Forwards each success or error to the wrapped VehicleErrorCallback, so a caller can pass a null
 * callback and both calls then do nothing.
 */
package app.service;

public final class DelegatingCallback implements VehicleMakesLoader.VehicleErrorCallback {
    public final VehicleMakesLoader.VehicleErrorCallback delegate;

    @Override
    public final void onError(String error) {
        if (this.delegate != null) {
            this.delegate.onError(error);
        }
    }

    @Override
    public final void onSuccess() {
        if (this.delegate != null) {
            this.delegate.onSuccess();
        }
    }

    public DelegatingCallback(VehicleMakesLoader.VehicleErrorCallback callback) {
        this.delegate = callback;
    }
}
