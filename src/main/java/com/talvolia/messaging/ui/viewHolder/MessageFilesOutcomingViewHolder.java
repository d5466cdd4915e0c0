/*
 * Adds nothing to MessageFilesViewHolder: the constructor and b only forward, so outcoming file
 * rows bind exactly as the base does.
 */
package com.talvolia.messaging.ui.viewHolder;

import android.view.View;

import app.dialog.MessageItem;

public class MessageFilesOutcomingViewHolder extends MessageFilesViewHolder
{
	 public MessageFilesOutcomingViewHolder(View itemView, Object holder_Obj)
	 {
		 super (itemView, holder_Obj);
	 }
	 
	 @Override
	 public final void b(MessageItem position)
	 {
		 super.b (position);
	 }
	 
}
