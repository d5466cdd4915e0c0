/*
 * Retrofit interface for the signed-in user's data: score report, theme, identity field config and
 * values, plus tokens and contacts from the vinli and twilio endpoints. Every method takes the
 * Authorization header from the caller. Paths are relative and resolve against the base URL of the
 * Retrofit instance that builds this interface.
 */
package com.talvolia.network.api;

import com.talvolia.datamodel.PageIdentityConfig;
import com.talvolia.datamodel.PageIdentityExtraField;
import com.talvolia.datamodel.ScoreReportAccuscoreList;
import com.talvolia.datamodel.ThemeBEO;
import com.talvolia.datamodel.VinliToken;
import com.talvolia.messaging.twilio.TwilioToken;
import com.talvolia.messaging.twilio.TwilioUserBEO;
import com.talvolia.network.tl.body.PutIdentityExtraFieldsRequest;
import com.talvolia.network.tl.body.TwilioTokenRequest;
import com.talvolia.network.tl.body.VinliLoginRequest;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;

/**
 * http client interface, declarative Api to for userdata management
 *
 */
interface UserDataApi {

    @GET("v1/me/accuscore")
    Call<ScoreReportAccuscoreList> getAccuscoreReport(@Header("Authorization") String authorization);

    /**
     * One path serves two operations: GET reads the token, and POST with a VinliLoginRequest body
     * logs in; both return a VinliToken.
     */
    @GET("v1/vinli/oauth/login")
    Call<VinliToken> getVinliToken(@Header("Authorization") String authorization);

    @POST("v1/vinli/oauth/login")
    Call<VinliToken> loginVinli(@Header("Authorization") String authorization, @Body VinliLoginRequest request);

    @GET("v1/me/theme")
    Call<ThemeBEO> getTheme(@Header("Authorization") String authorization);

    @GET("v1/me/identity-field-config")
    Call<PageIdentityConfig> getIdentityFieldConfig(@Header("Authorization") String authorization);

    /**
     * The response is typed Object, so callers get no typed body back; getIdentityFields, on the
     * same path, reads the stored values.
     */
    @PUT("v1/me/identity-field")
    Call<Object> updateIdentityFields(@Header("Authorization") String authorization, @Body PutIdentityExtraFieldsRequest request);

    @GET("v1/me/identity-field")
    Call<PageIdentityExtraField> getIdentityFields(@Header("Authorization") String authorization);

    @POST("v1/twilio/authenticate/user")
    Call<TwilioToken> authenticateTwilioUser(@Header("Authorization") String authorization, @Body TwilioTokenRequest req);

    @GET("v1/twilio/contacts/user")
    Call<TwilioUserBEO> getTwilioContacts(@Header("Authorization") String authorization);
}
