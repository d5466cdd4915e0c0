/*
 * Adds a sender avatar, a bold title and a description to MessageLocationViewHolder's map row. b
 * lets the base bind the map, then passes the item to this holder's AttachmentViewModel, whose
 * fileForMessage live data delivers a participant to avatarObserver. That one observer object,
 * made in the constructor, is added on attach with the activity as lifecycle owner and removed by
 * identity on detach, so only this holder's observer is taken off.
 */
package com.talvolia.messaging.ui.viewHolder;

import app.util.StringUtils;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import app.chat.viewmodel.AttachmentViewModel;
import app.core.TypefaceCache;
import app.dialog.MessageItem;
import app.dialog.Message2;
import app.dialog.Participant2;

import com.aware360.iDriveAware.R;
import com.talvolia.messaging.ui.view.AvatarView;

public class MessageLocationIncomingViewHolder extends MessageLocationViewHolder
{
	 public TextView   titleView;
	 public TextView   descriptionView;
	 
	 public AvatarView avatarView;
	 
	 public AttachmentViewModel viewModel;
	 
	 public MessageLocationIncomingViewHolder(View itemView, Object holder_Obj)
	 {
		 super (itemView, holder_Obj);
		 
		 // h must be an AvatarView in the layout, or this cast throws ClassCastException.
		 avatarView = (AvatarView) this.h;
		 
		 Typeface typeface = TypefaceCache.getTypeface(itemView.getContext(), "fonts/Lato-Regular.ttf");
		 Typeface titleTypeface = TypefaceCache.getTypeface(itemView.getContext(), "fonts/Lato-Bold.ttf");
		 
		 titleView = itemView.findViewById(R.id.tv_main_title);
		 titleView.setTypeface(titleTypeface);
		 
		 descriptionView = itemView.findViewById(R.id.tv_main_description);
		 descriptionView.setTypeface(typeface);
		 
		 // Requires a FragmentActivity context; it is the lifecycle owner the observer is bound
		 // to.
		 FragmentActivity activity = ((FragmentActivity) itemView.getContext());
		 
		 // Each holder has its own store, so it has its own instance rather than one shared per
		 // class, and the instance goes away with the holder.
		 viewModel = new ViewModelProvider(new ViewModelStore(), activity.getDefaultViewModelProviderFactory())
				  .get(AttachmentViewModel.class);
		 
		 // The observer follows the activity's lifecycle while the item view is attached. A null
		 // user makes the avatar INVISIBLE, keeping its space; muted users get the app icon.
		 final Observer<Participant2> avatarObserver = user -> {
			 if (user != null) {
				 if (!user.isMuted) {
					 // Muted users skip setAvatar, so their picture URL is not loaded here;
					 // isActive picks the ONLINE or OFFLINE dot.
					 avatarView.setAvatar(user.initial, user.pictureUrl, user.isActive);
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
				 // observe ignores a repeat add of the same observer with the same owner, so
				 // reattaching does not register it twice.
				 viewModel.fileForMessage.observe(activity, avatarObserver);
			 }
			 
			 @Override
			 public void onViewDetachedFromWindow(View v) {
				 viewModel.fileForMessage.removeObserver(avatarObserver);
			 }
		 });
	 }
    
    @Override
    public final void b(MessageItem position){
    	super.b(position);
		 
		 viewModel.setMessage(position);
		 
		 Message2 message = position.message;
		 String title = message.title;
		 String desc = message.description;
		 
		 // An empty title or description is GONE, so the row collapses without it.
		 if (!StringUtils.isEmpty(title)) {
			 titleView.setVisibility(View.VISIBLE);
			 titleView.setText(title);
		 } else {
			 titleView.setVisibility(View.GONE);
		 }
		 
		 if (!StringUtils.isEmpty(desc)) {
			 descriptionView.setVisibility(View.VISIBLE);
			 descriptionView.setText(desc);
		 } else {
			 descriptionView.setVisibility(View.GONE);
		 }
    }
    
}
