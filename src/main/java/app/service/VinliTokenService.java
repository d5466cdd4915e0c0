/*
 * Keeps the token in memory after ServiceFactory loads it from keyVinliToken. clearVinliToken
 * drops it from memory and from storage, so it isn't loaded again at the next start.
 */
package app.service;

import app.api.ApiError;
import app.settings.store.LongStore;
import app.settings.store.MivarenPrefs;

public final class VinliTokenService implements JobStore {
    public AuthService account;
    public LongStore storage;
    public String vinliToken;

    public final void clearVinliToken() {
        this.vinliToken = null;
        ((MivarenPrefs) this.storage).remove("keyVinliToken");
    }

    public interface VinliLoadListener {
        void onLoaded(ApiError apiError);

        void onSuccess();
    }
}
