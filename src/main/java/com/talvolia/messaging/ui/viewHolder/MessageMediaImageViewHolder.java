/*
 * Shows a message's image attachment in a chat row, fed through a per-holder AttachmentViewModel.
 * b writes the formatted time to g, sets corner radii on i when it is a RoundedImageView, and last
 * passes the item to setMessage; the view model's attachmentFile live data then delivers a File,
 * which imageObserver has Picasso load into i. The observer is added while the item view is
 * attached and removed by identity on detach.
 */
package com.talvolia.messaging.ui.viewHolder;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import java.io.File;

import app.chat.viewmodel.AttachmentViewModel;
import app.core.TypefaceCache;
import app.dialog.MessageItem;

import com.aware360.iDriveAware.R;
import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.utils.RoundedImageView;

public class MessageMediaImageViewHolder extends MessageHolders.IncomingImageMessageViewHolder<MessageItem>
{
	 public AttachmentViewModel  viewModel;

	 public int imageSize;
	 
	 public MessageMediaImageViewHolder(View itemView, Object holder_Obj)
	 {
		 super (itemView, holder_Obj);
		 
		 final Typeface typeface = TypefaceCache.getTypeface(itemView.getContext(), "fonts/Lato-Regular.ttf");
		 this.g.setTypeface(typeface);

		 Context context = itemView.getContext();
		 
		 FragmentActivity activity = ((FragmentActivity) context);
		 Picasso picasso = Picasso.get();
		 
		 // 300 dp in pixels, rounded: density 2.625 gives 787.5, so 788.
		 imageSize = Math.round(300 * activity.getResources().getDisplayMetrics().density);
		 
		 final Drawable placeholder = ContextCompat.getDrawable(
				  context,
				  R.color.light_gray
		 );
		 
		 // Each holder has its own store, so it has its own instance, which goes away with the
		 // holder. Subclasses share it through this field.
		 viewModel = new ViewModelProvider (new ViewModelStore(), activity.getDefaultViewModelProviderFactory())
				  .get(AttachmentViewModel.class);
		 
		 final Observer<File> imageObserver = file -> {
			 // Each file is resized to imageSize on both sides and center-cropped, showing the
			 // light gray placeholder while loading.
			 picasso.load(file).placeholder(placeholder).resize(imageSize, imageSize).centerCrop().into(MessageMediaImageViewHolder.this.i);
		 };
		 itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			 @Override
			 public void onViewAttachedToWindow(View v) {
				 viewModel.attachmentFile.observe (activity, imageObserver);
			 }
			 
			 @Override
			 public void onViewDetachedFromWindow(View v) {
				 viewModel.attachmentFile.removeObserver(imageObserver);
			 }
		 });
	}
	
	 @Override
	public void b(MessageItem position) {
		super.b(position);
		
		boolean isOutcoming = position.c().isOwner;
		
		String currentTime = app.core.DateFormatter.format(position.b(), app.core.DateFormatter.Format.TIME);
		this.g.setText(currentTime);
		
		if (this.i != null && this.i instanceof RoundedImageView){
			RoundedImageView imageView = (RoundedImageView) this.i;
			// The first two arguments always get the radius; an owner's message zeroes the third,
			// any other the fourth.
			imageView.c(
					 R.dimen.message_bubble_corners_radius,
					 R.dimen.message_bubble_corners_radius,
					 (isOutcoming) ? (0) : R.dimen.message_bubble_corners_radius,
					 (isOutcoming) ? R.dimen.message_bubble_corners_radius : 0
			);
		}
		

		 // Subclasses sharing viewModel get their update through this call and need not repeat it.
		 viewModel.setMessage(position);
	}
}
