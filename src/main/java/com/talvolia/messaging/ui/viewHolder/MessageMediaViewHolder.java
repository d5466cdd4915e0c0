/*
 * Shows each media message as a generic file icon next to the message time and an unsupported-file
 * note. The constructor resolves the font, icon and text once per holder. b first runs the
 * parent's b and then overwrites the image and the text, so these values win over anything the
 * parent set.
 */
package com.talvolia.messaging.ui.viewHolder;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.aware360.iDriveAware.R;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.utils.RoundedImageView;

import app.core.TypefaceCache;

import app.dialog.MessageItem;

import app.core.DateFormatter;

/**
 * Holder for media messages, shown as an unsupported file with the message time
 */
public class MessageMediaViewHolder extends MessageHolders.IncomingImageMessageViewHolder<MessageItem> {

  public Drawable fileIcon;
  public String unsupportedFileText;

  public MessageMediaViewHolder(View itemView, Object payload) {
    super(itemView, payload);
    Typeface typeface = TypefaceCache.getTypeface(itemView.getContext(), "fonts/Lato-Regular.ttf");
    g.setTypeface(typeface);

    Context context = itemView.getContext();
    // These are loaded once here, so rebinding a recycled holder reuses the same drawable and
    // string.
    this.fileIcon = ContextCompat.getDrawable(context, R.drawable.ic_file_generic);
    this.unsupportedFileText = context.getString(R.string.unsupported_file);
  }

  @Override
  public void b(MessageItem message) {
    super.b(message);

    String time = DateFormatter.format(message.getDate(), DateFormatter.Format.TIME);
    // If the time came out as 14:05 and unsupported_file read "Unsupported file", the text would
    // be "14:05 (Unsupported file)". The time's form is up to DateFormatter.
    String fileAttachmentText = time + " (" + this.unsupportedFileText + ")";

    this.i.setImageDrawable(fileIcon);
    g.setText(fileAttachmentText);

    // The cast is guarded because only RoundedImageView has c; any other image view is left as it
    // is.
    if(this.i instanceof RoundedImageView) {
      ((RoundedImageView) this.i).c(0, 0, 0, 0);
    }
  }
}
