/*
 * Retrofit interface for sign-up, login, password reset and the user's own identity and account.
 * Retrofit generates the implementation, and each method returns a Call that runs only when it is
 * executed or enqueued.
 */
package com.talvolia.network.api;

import com.talvolia.datamodel.Authentication;
import com.talvolia.datamodel.UserAccount;
import com.talvolia.network.tl.body.LoginRequest;
import com.talvolia.network.tl.body.PasswordResetRequest;
import com.talvolia.network.tl.body.PutMyIdentityRequest;
import com.talvolia.network.tl.body.RegisterRequest;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;

/**
 * http client interface, declarative Api to for Identity management
 *
 */
interface IdentityApi {
    @POST("v1/identity-register")
    Call<Authentication> register(@Body RegisterRequest req);

    @POST("v1/identity-login")
    Call<Authentication> login(@Body LoginRequest req);

    /**
     * The Authorization value is sent exactly as the caller passes it, so any scheme prefix must
     * already be in the string; the same holds for getUserAccount.
     */
    @PUT("v1/me/identity")
    Call<Object> updateMyIdentity(@Header("Authorization") String authorization, @Body PutMyIdentityRequest req);

    @POST("v1/identity-send-password-reset")
    Call<Object> requestPasswordReset(@Body PasswordResetRequest request);

    @GET("v1/u")
    Call<UserAccount> getUserAccount(@Header("Authorization") String authorization);

}
