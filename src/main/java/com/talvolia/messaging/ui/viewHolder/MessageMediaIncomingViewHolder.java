package com.talvolia.messaging.ui.viewHolder;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import app.chat.viewmodel.AttachmentViewModel;
import app.dialog.MessageItem;
import app.dialog.Participant2;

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
		 // One instance per holder, in its own store, so holders do not share it and it goes away
		 // with the holder.
		 viewModel = new ViewModelProvider (new ViewModelStore(), activity.getDefaultViewModelProviderFactory())
				  .get(AttachmentViewModel.class);
		 
		 // Observed only while the item view is attached. A null user makes the avatar INVISIBLE,
		 // which keeps its space in the layout.
		 final Observer<Participant2> avatarObserver =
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
				 };
		 itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			 @Override
			 public void onViewAttachedToWindow(View v) {
				 viewModel.fileForMessage.observe (activity, avatarObserver);
			 }
			 
			 @Override
			 public void onViewDetachedFromWindow(View v) {
				 viewModel.fileForMessage.removeObserver(avatarObserver);
			 }
		 });
	 }
	
	 @Override
	 public final void b(MessageItem position)
	 {
		 super.b (position);
		 
		 viewModel.setMessage(position);
	 }
}
