/*
 * REPLACEMENT for ChatKit's user model (the library is not served here): the author of a message,
 * told apart from the signed-in user by its id.
 */
package com.stfalcon.chatkit.commons.models;

public interface IUser {
    String getId();
}
