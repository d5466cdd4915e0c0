package com.talvolia.messaging.ui.viewHolder;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.chat.viewmodel.AttachmentViewModel;
import app.dialog.MessageItem;

import com.aware360.iDriveAware.R;
import com.talvolia.messaging.ui.view.AvatarView;

/**
 * Incoming media bubble that adds the sender avatar. The avatar is shown, replaced by the app icon
 * when the user is muted, or hidden.
 */
public class MessageMediaIncomingViewHolder extends MessageMediaViewHolder
{
	 public AvatarView	avatarView;
	 public AttachmentViewModel  viewModel;
	
	 public MessageMediaIncomingViewHolder(View itemView, Object holder_Obj)
	 {
		 super (itemView, holder_Obj);
		 
		 avatarView = (AvatarView) this.h;
		 
		 final FragmentActivity activity = (FragmentActivity) itemView.getContext();
		 // One instance per item view, keyed by its hash, so holders do not share it.
		 viewModel = new ViewModelProvider (activity).get(
				  String.valueOf(itemView.hashCode()), AttachmentViewModel.class);
		 
		 // A null user makes the avatar INVISIBLE, which keeps its space in the layout.
		 viewModel.fileForMessage.observe (activity,
				 user -> {
					 if (user != null) {
						 if (!user.isMuted) {
							 avatarView.setAvatar(user.initial, user.pictureUrl ,user.isActive);
						 }
						 else {
							 avatarView.setUserAvatarDrawable(R.drawable.ic_launcher_round);
						 }
						 
						 avatarView.setVisibility(View.VISIBLE);
					 } else {
						 avatarView.setVisibility(View.INVISIBLE);
					 }
				 }
		 );
	 }
	
	 @Override
	 public final void b(MessageItem position)
	 {
		 super.b (position);
		 
		 viewModel.setMessage(position);
	 }
}
