/*
 * Puts the sender's avatar beside MessageMediaImageViewHolder's image. A non-null participant
 * shows initials and picture, or the app icon when muted, and makes the avatar visible; null makes
 * it INVISIBLE so the image keeps its place.
 */
package com.talvolia.messaging.ui.viewHolder;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import app.dialog.MessageItem;
import app.dialog.Participant2;

import com.aware360.iDriveAware.R;
import com.talvolia.messaging.ui.view.AvatarView;

public class MessageMediaImageIncomingViewHolder extends MessageMediaImageViewHolder
{
	 public AvatarView	avatarView;
	 
	 public MessageMediaImageIncomingViewHolder(View itemView, Object holder_Obj)
	 {
		 super (itemView, holder_Obj);
		 
		 // h must be an AvatarView in the layout, or the cast throws ClassCastException.
		 avatarView = (AvatarView) this.h;
		 
		 // Requires a FragmentActivity context, used as the observer's lifecycle owner.
		 FragmentActivity activity = (FragmentActivity) itemView.getContext();
		 
		 // Uses the base holder's view model, so the setMessage call in the base b reaches this
		 // observer too. It is observed only while the item view is attached.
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
				 // The same observer instance is added and later removed, so detach takes off
				 // exactly this one.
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
	 }
}
