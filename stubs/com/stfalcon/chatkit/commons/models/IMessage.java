/*
 * REPLACEMENT for ChatKit's message model (the library is not served here): what the message
 * list needs of an item. c() is its author, under the name the app's holders call.
 */
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

public interface IMessage {
    String getId();

    String getText();

    Date getDate();

    IUser c();
}
