/*
 * Adds nothing to MessageLocationViewHolder: the constructor and b only forward, so outcoming
 * location rows bind exactly as the base does.
 */
package com.talvolia.messaging.ui.viewHolder;

import android.view.View;

import app.dialog.MessageItem;

public class MessageLocationOutcomingViewHolder extends MessageLocationViewHolder
{
	 public MessageLocationOutcomingViewHolder(View itemView, Object holder_Obj)
	 {
		 super (itemView, holder_Obj);
	 }
	
	 @Override
	 public final void b(MessageItem position)
	 {
		 super.b (position);
	 }
}
