/*
 * Builds the Gson body of a registration request, keyed either by an external id or by a username,
 * each with a password and a language id. The private constructor makes callers go through the two
 * factories, and each factory fills exactly one identifier. First and last names are optional and
 * are added afterwards through setters that ignore empty values.
 */
package com.talvolia.network.tl.body;

import app.util.StringUtils;

import com.google.gson.annotations.SerializedName;

public class RegisterRequest {

    /**
     * Leaves username null, so getUser falls back to this external id.
     */
    public static RegisterRequest withExternalId(String externalId, String password, String languageId) {

        RegisterRequest request = new RegisterRequest();

        request.externalId = externalId;
        request.password = password;
        request.languageId = languageId;

        return request;
    }

    public static RegisterRequest withUsername(String username, String password, String languageId) {
        RegisterRequest request = new RegisterRequest();

        request.username = username;
        request.password = password;
        request.languageId = languageId;

        return request;
    }

    @SerializedName("externalId") private String externalId;
    @SerializedName("username") private String username;

    @SerializedName("languageId") private String languageId;
    @SerializedName("password") private String password;

    @SerializedName("firstName") private String firstName;
    @SerializedName("lastName") private String lastName;

    /**
     * An empty name is not assigned, so the field keeps its earlier value, which is null if it was
     * never set.
     */
    public void setFirstName(String firstName) {
        if(!StringUtils.isEmpty(firstName)) {
            this.firstName = firstName;
        }
    }

    public void setLastName(String lastName) {
        if(!StringUtils.isEmpty(lastName)) {
            this.lastName = lastName;
        }
    }

    private RegisterRequest() {
    }

    public String getExternalId() {
        return externalId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLanguageId() {
        return languageId;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Returns the username unless StringUtils.isEmpty reports it empty, and otherwise returns the
     * external id. For a request built by withExternalId this is the external id.
     */
    public String getUser() {
        return StringUtils.isEmpty(username) ? externalId:username;
    }

    public String getUsername() {
        return username;
    }
}
