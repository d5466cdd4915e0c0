package com.talvolia.messaging.ui.viewHolder;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.chat.viewmodel.AttachmentViewModel;
import app.dialog.MessageItem;

import com.aware360.iDriveAware.R;
import com.talvolia.messaging.ui.view.AvatarView;

/**
 * Incoming image bubble that adds the sender avatar.
 */
public class MessageMediaImageIncomingViewHolder extends MessageMediaImageViewHolder
{
	 public AvatarView	avatarView;
	 
	 public MessageMediaImageIncomingViewHolder(View itemView, Object holder_Obj)
	 {
		 super (itemView, holder_Obj);
		 
		 avatarView = (AvatarView) this.h;
		 
		 FragmentActivity activity = (FragmentActivity) itemView.getContext();
		 
		 // Same key and class as the base holder's view model, so both get one shared instance.
		 // The setMessage call in the base b reaches this observer too.
		 AttachmentViewModel viewModel = new ViewModelProvider (activity).get(
				  String.valueOf(itemView.hashCode()), AttachmentViewModel.class);
		 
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
	 }
}
