/*
 * Shows a static map tile for a message's location inside a chat row. The constructor sizes the
 * map from the screen width, wraps a light gray placeholder at that size and keeps the context as
 * chatCallback when it is a MapBaseActivity. b shows the placeholder, asks chatCallback to load a
 * tile described by a MarkerItem carrying a TileLoadListener for this holder, then sets
 * imageView's corners by comparing the sender's name with the monitor service identity.
 */
package com.talvolia.messaging.ui.viewHolder;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import map.TileLoadListener;

import app.core.TypefaceCache;
import app.core.WrappedDrawable;
import app.dialog.LocationPayload;
import app.dialog.MessageItem;
import app.ui.BaseFragmentActivity;
import app.ui.MapBaseActivity;

import com.aware360.iDriveAware.R;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.utils.RoundedImageView;

import app.mapitems.MarkerItem;

public class MessageLocationViewHolder extends MessageHolders.IncomingTextMessageViewHolder<MessageItem>
{
	 public RoundedImageView	imageView;
	 public int					mapWidth;
	 public int					mapHeight;
	 
	 public WrappedDrawable    placeholderDrawable;
	 
	 public    MapBaseActivity     chatCallback;
	 
	 public MessageLocationViewHolder(View itemView, Object holder_Obj)
	 {
		 super (itemView, holder_Obj);
		 
		 Typeface typeface = TypefaceCache.getTypeface(itemView.getContext(), "fonts/Lato-Regular.ttf");
		 this.g.setTypeface(typeface);
		 
		 imageView    = itemView.findViewById (R.id.image_view);
		 
		 Context context = itemView.getContext ();
		 
		 if ( context instanceof MapBaseActivity )
		 {
			 // Otherwise chatCallback stays null and b skips both the tile request and the corner
			 // setup.
			 chatCallback = ((MapBaseActivity) context);
		 }
		 
		 double w = context.getResources().getDisplayMetrics().widthPixels;
		 mapWidth = (int)(w * 0.75);
		 // Example: 1080 px wide gives mapWidth 810 and mapHeight 810 / 1.61 = 503.1, cut to 503.
		 mapHeight = (int) (mapWidth / 1.61);
		 
		 final Drawable placeholder = ContextCompat.getDrawable(context, R.color.light_gray);
		 placeholderDrawable = new WrappedDrawable(placeholder);
		 placeholderDrawable.setBounds(0, 0, mapWidth, mapHeight);
	 }
	 
	 @Override
	 public void b(MessageItem position)
	 {
		 super.b (position);
		 
		 if ( (chatCallback != null) && (position != null) )
		 {
			 LocationPayload location = position.message.location;
			 
			 double lat = location.latitude;
			 double lng = location.longitude;
			 
			 // The placeholder replaces whatever tile the recycled row showed before the new
			 // request.
			 imageView.setImageDrawable(placeholderDrawable);
			 
			 int mapWidth  = this.mapWidth;
			 int mapHeight = this.mapHeight;
			 
			 TileLoadListener listener = new TileLoadListener(this);
			 
			 // No tile is requested without a known position and size
			 MarkerItem futureTile = (((lat != 0) && (lng != 0)) && (mapWidth != 0) &&
					(mapHeight != 0)) ? new MarkerItem(
					lat, lng, null,
			0L, mapWidth, mapHeight, listener) : null;

			 // A zero latitude, longitude or size leaves futureTile null, and loadTile is still
			 // called with it.
			 chatCallback.loadTile (futureTile);
		 }
		 
		 BaseFragmentActivity chatActivity = this.chatCallback;
		 if ( chatActivity != null )
		 {
			 String currentUserId = chatActivity.getMonitorService().identity;
			 
			 boolean isOutcoming = (position.c().name.equals (currentUserId));
			 
			 // The first two arguments always get the radius; an outcoming message zeroes the
			 // third, any other the fourth.
			 imageView.c (
					  R.dimen.message_bubble_corners_radius,
					  R.dimen.message_bubble_corners_radius,
					  (isOutcoming) ? (0) : R.dimen.message_bubble_corners_radius,
					  (isOutcoming) ? R.dimen.message_bubble_corners_radius : 0
			 );
		 }
	 }
	 
	 @Override
	 public final void finalize()
	 {
	 }
}
