/*
 * Lists a message's attachments in a horizontal RecyclerView inside a chat row. The constructor
 * builds one AttachmentsAdapter per holder over an empty list, with clicks opening the
 * attachment's URL through Navigator; b then points the adapter at the bound item's attachment
 * list and refreshes it.
 */
package com.talvolia.messaging.ui.viewHolder;

import android.graphics.Typeface;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.TypefaceCache;
import app.dialog.MessageItem;
import app.ui.Navigator;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWAttachment;
import com.talvolia.fragments.AttachmentsAdapter;
import com.stfalcon.chatkit.messages.MessageHolders;

import java.util.ArrayList;
import java.util.List;

public class MessageFilesViewHolder extends MessageHolders.IncomingTextMessageViewHolder<MessageItem>
{
	 public RecyclerView filesRecyclerView;
	 
	 public MessageFilesViewHolder(View itemView, Object holder_Obj)
	 {
		 super (itemView, holder_Obj);
		 
		 FragmentActivity activity = ((FragmentActivity) itemView.getContext());
		 
		 final Typeface typeface = TypefaceCache.getTypeface(activity, "fonts/Lato-Regular.ttf");
		 this.g.setTypeface(typeface);
		
		 filesRecyclerView = itemView.findViewById(R.id.files_recycler_view);
		 filesRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
		 // b fetches this adapter back with a cast, so it must stay an AttachmentsAdapter; the
		 // delete callback does nothing.
		 filesRecyclerView.setAdapter(new AttachmentsAdapter(activity, new ArrayList<>(), false, 90, new AttachmentsAdapter.AttachmentClickListener()
		 {
			 @Override
			 public final void onAttachmentDelete(BWAttachment position)
			 {
			
			 }
			
			 @Override
			 public final void onAttachmentClick(BWAttachment position)
			 {
				 Navigator.openUrl(activity, position.getUrl());
			 }
		 }));
	 }
	
	 @Override
	 public void b(MessageItem position)
	 {
		 super.b (position);
		 
		 List<BWAttachment> attachments = position.getAttachments();
		 
		 AttachmentsAdapter adapter = ((AttachmentsAdapter) filesRecyclerView.getAdapter());
		 // The item's list is used by reference, and notifyDataSetChanged rebinds every row since
		 // no per-item change is computed.
		 adapter.attachments = attachments;
		 adapter.notifyDataSetChanged ();
	 }
	 
	 @Override
	 public final void finalize()
	 {
   }
}
