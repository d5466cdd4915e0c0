/*
 * Handles the reply to a VinliToken request. A usable access token is kept on the
 * VinliTokenService and saved in preferences under keyVinliToken before the listener hears of
 * success. A missing token or an API error reaches the listener through onLoaded.
 */
package app.service;

import app.api.ApiError;
import app.api.TaskCallback;
import app.settings.store.MivarenPrefs;
import com.talvolia.datamodel.VinliToken;

public final class VinliTokenErrorHandler implements TaskCallback {
    public final VinliTokenService.VinliLoadListener listener;
    public final VinliTokenService tokenManager;


    public VinliTokenErrorHandler(VinliTokenService tokenManager, VinliTokenService.VinliLoadListener listener) {
        this.tokenManager = tokenManager;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object result) {
        VinliToken vinliToken = (VinliToken) result;
        String accessToken;
        accessToken = vinliToken == null || vinliToken.getAccessToken() == null ? (String) null: vinliToken.getAccessToken();
        if (accessToken != null) {
            // An empty token is not stored, yet onSuccess is still called; the listener must be
            // non-null on every path.
            if (accessToken.length() > 0) {
                this.tokenManager.vinliToken = accessToken;
                ((MivarenPrefs) this.tokenManager.storage).putString3("keyVinliToken", accessToken);
            }
            this.listener.onSuccess();
        } else {
            this.listener.onLoaded(new ApiError("Vinli Token is null!!!"));
        }

    }

    @Override
    public void onError(ApiError apiError) {
        // The ApiError is passed on unchanged.
        this.listener.onLoaded(apiError);
    }
}
