package com.talvolia.network.tl.body;

/**
 * Empty body of v1/twilio/authenticate/user: the backend knows the user from the Authorization
 * header.
 */
public class TwilioTokenRequest {
}
