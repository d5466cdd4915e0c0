/*
 * Media holder for outgoing messages: it hands the view and payload to MessageMediaViewHolder and
 * marks b final, so no subclass can change it.
 */
package com.talvolia.messaging.ui.viewHolder;

import android.view.View;

import app.dialog.MessageItem;

/**
 * Holder for outcoming media message
 */
public class MessageMediaOutcomingViewHolder extends MessageMediaViewHolder {

  public MessageMediaOutcomingViewHolder(View itemView, Object payload) {
    super(itemView, payload);
  }

  @Override
  public final void b(MessageItem message) {
    super.b(message);
  }
}
