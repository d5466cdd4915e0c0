/*
 * Outgoing text holder that only changes the font: after the chatkit parent's constructor, the
 * view in g gets Lato Regular from TypefaceCache.
 */
package com.talvolia.messaging.ui.viewHolder;

import android.graphics.Typeface;
import android.view.View;

import com.stfalcon.chatkit.messages.MessageHolders;

import app.core.TypefaceCache;

public class MessageTextOutcomingViewHolder extends MessageHolders.OutcomingTextMessageViewHolder {

  public MessageTextOutcomingViewHolder(View itemView, Object payload) {
    super(itemView, payload);
    Typeface typeface = TypefaceCache.getTypeface(itemView.getContext(), "fonts/Lato-Regular.ttf");
    this.g.setTypeface(typeface);
  }
}
