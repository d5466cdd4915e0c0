/*
 * Stores the access token from a VinliToken reply in memory and in preferences under
 * keyVinliToken, then reports success; a null token or a request error goes to the listener's
 * onLoaded. Its handling matches VinliTokenErrorHandler apart from the error text.
 */
package app.service;

import com.talvolia.datamodel.VinliToken;
import app.api.ApiError;
import app.api.TaskCallback;
import app.settings.store.MivarenPrefs;

public final class VinliTokenHandler implements TaskCallback {
    public final VinliTokenService.VinliLoadListener listener;
    public final VinliTokenService tokenManager;


    public VinliTokenHandler(VinliTokenService tokenManager, VinliTokenService.VinliLoadListener listener) {
        this.tokenManager = tokenManager;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object result) {
        VinliToken vinliToken = (VinliToken) result;
        // A null reply and a reply without an access token are treated the same.
        String accessToken = (vinliToken == null || vinliToken.getAccessToken() == null) ? (String) null: vinliToken.getAccessToken();
        if (accessToken != null) {
            // Only a non-empty token replaces the stored one; with an empty token the previous
            // value stays and success is still reported.
            if (accessToken.length() > 0) {
                this.tokenManager.vinliToken = accessToken;
                ((MivarenPrefs) this.tokenManager.storage).putString3("keyVinliToken", accessToken);
            }
            this.listener.onSuccess();
        } else {
            this.listener.onLoaded(new ApiError("Vinli Token is null"));
        }
    }

    @Override
    public void onError(ApiError apiError) {
        this.listener.onLoaded(apiError);
    }
}
