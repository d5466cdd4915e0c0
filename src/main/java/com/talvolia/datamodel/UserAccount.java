package com.talvolia.datamodel;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in account as the backend's v1/u call returns it. isCustomer hides the driver
 * screens; isSdkMonitoring decides whether the drive engine monitors this user.
 */
public class UserAccount {

    @SerializedName("firstName") private String firstName;
    @SerializedName("lastName") private String lastName;
    @SerializedName("isCustomer") private boolean customer;
    @SerializedName("isSdkMonitoring") private boolean sdkMonitoring;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public boolean isCustomer() {
        return customer;
    }

    public boolean isSdkMonitoring() {
        return sdkMonitoring;
    }
}
