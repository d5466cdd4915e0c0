/*
 * Shows a message's link preview in a LinkView whose height follows the link's collapsed flag. The
 * constructor converts 128 dp and 48 dp to pixels once; b shows the URL, expanded unless
 * collapsed, and sets the matching height.
 */
package com.talvolia.messaging.ui.viewHolder;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import app.core.TypefaceCache;
import app.dialog.MessageItem;
import link.LinkEntity;

import com.aware360.iDriveAware.R;
import com.talvolia.view.LinkView;
import com.stfalcon.chatkit.messages.MessageHolders;

public class MessageLinkViewHolder extends MessageHolders.IncomingTextMessageViewHolder<MessageItem>
{
	 public int         maxHeight;
	 public int         minHeight;
	 public LinkView    linkView;
	 
	 public MessageLinkViewHolder(View itemView, Object holder_Obj)
	 {
		 super (itemView, holder_Obj);
		 
		 Context context = itemView.getContext();
		 
		 final Typeface typeface = TypefaceCache.getTypeface(context, "fonts/Lato-Regular.ttf");
		 this.g.setTypeface(typeface);
		
		 linkView  = itemView.findViewById(R.id.linkview);
		 final float scale = context.getResources().getDisplayMetrics().density;
		 // At density 2.0 this gives 256 px and 96 px; the int cast drops any fraction.
		 maxHeight = (int)(128 * scale);
		 minHeight = (int)(48 * scale);
	 }
	
	 @Override
	 public void b(MessageItem position)
	 {
		 super.b (position);
		 
		 LinkEntity link = position.message.link;
		 boolean collapsed = link.collapsed;
		 String linkUrl = link.getUrl(linkView.getContext ());
		
		 linkView.showLink(linkUrl, !collapsed);
		 ViewGroup.LayoutParams layoutParams = linkView.getLayoutParams();
		 // The existing params object is changed in place.
		 layoutParams.height = collapsed ? minHeight : maxHeight;
	 }
	
	 @Override
	 public final void finalize()
	 {
		 // Pending preview loading is cancelled when the holder is garbage-collected.
		 linkView.previewLoader.cancel();
	 }
}
