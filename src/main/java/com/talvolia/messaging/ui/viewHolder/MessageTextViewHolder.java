package com.talvolia.messaging.ui.viewHolder;

import android.graphics.Typeface;
import android.view.View;

import com.stfalcon.chatkit.messages.MessageHolders;

import app.core.TypefaceCache;

/**
 * Sets regular Lato on g and nothing more; binding is inherited from IncomingTextMessageViewHolder.
 */
public class MessageTextViewHolder extends MessageHolders.IncomingTextMessageViewHolder {
  public MessageTextViewHolder(View itemView, Object payload) {
    super(itemView, payload);
    Typeface typeface = TypefaceCache.getTypeface(itemView.getContext(), "fonts/Lato-Regular.ttf");
    this.g.setTypeface(typeface);
  }
}
