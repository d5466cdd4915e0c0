/*
 * Binds a list of attachments to square tiles in a RecyclerView. Image attachments load a resized,
 * center-cropped, rounded thumbnail through Picasso, and other MIME types get a fixed icon chosen
 * by prefix. Sizes are converted from dp to pixels once, in the constructor. Each view holder
 * keeps the attachment it last bound, so its click handlers, created once per holder, report the
 * item currently shown. Delete taps are forwarded only when the adapter was built with showDelete.
 */
package com.talvolia.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.core.RoundedCornersTransform;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWAttachment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public final class AttachmentsAdapter
  extends RecyclerView.Adapter
{
    public Context context;
    public List<BWAttachment> attachments;
    /**
     * Both values are in pixels: itemSize is the side of each square preview, and padding is
     * passed to RoundedCornersTransform.
     */
    public int itemSize, padding;
    public AttachmentsAdapter.AttachmentClickListener listener;
    /**
     * Read only when a view holder is created, so changing it later affects only holders made
     * afterwards.
     */
    public boolean showDelete;

    /**
     * Callbacks receive the attachment bound to the tapped holder. onAttachmentDelete is reached
     * only when delete icons are shown.
     */
    public interface AttachmentClickListener
    {
        public void onAttachmentClick(BWAttachment attachment);

        public void onAttachmentDelete(BWAttachment attachment);
    }

    /**
     * size is in dp. For example, size 80 at density 2.0 gives itemSize 160 and padding 10. The
     * cast truncates, so size 75 at density 1.5 gives 112.5, stored as 112.
     */
    public AttachmentsAdapter(Context context, List<BWAttachment> attachments, boolean showDelete,
      int size, AttachmentsAdapter.AttachmentClickListener listener)
    {
        this.context = context;
        Resources res = context.getResources();
        this.attachments = attachments;
        this.listener = listener;
        this.showDelete = showDelete;
        float den = res.getDisplayMetrics().density;
        this.itemSize = (int) (size * den);
        this.padding = (int) (5 * den);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position)
    {
        AttachmentViewHolder holder = (AttachmentViewHolder) vh;
        BWAttachment attachment = attachments.get(position);
        // Stored so the holder's click listeners report this attachment after the holder is
        // recycled.
        holder.attachment = attachment;

        String url = attachment.getUrl();
        // Cancels any pending Picasso load into this recycled view, so an earlier item's image
        // cannot land on it after rebinding.
        Picasso.get().cancelRequest(holder.preview);
        // The title and preview are cleared when the URL is null or empty.
        if (url != null && !url.isEmpty())
        {
            // getMimeType is dereferenced directly, so it must be non-null for any attachment with
            // a URL. Prefixes are tested in order, and the first match picks the branch; for
            // example, "application/pdf" gets the PDF icon, while "application/json" falls through
            // to the generic icon.
            if (attachment.getMimeType().startsWith("image/"))
            {
                holder.title.setText(attachment.getTitle());

                // The thumbnail is resized to exactly itemSize by itemSize and cropped from the
                // center. The image icon is shown until the load completes.
                RequestCreator creator = Picasso.get().load(url);
                creator.resize(itemSize, itemSize).centerCrop()
                  .transform(new RoundedCornersTransform(padding))
                  .placeholder(R.drawable.ic_file_image)
                  .into(holder.preview);
            }
            else if (attachment.getMimeType().startsWith("audio/"))
            {
                holder.title.setText(attachment.getTitle());

                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_file_audio);
                holder.preview.setImageDrawable(drawable);
            }
            else if (attachment.getMimeType().startsWith("application/pdf"))
            {
                holder.title.setText(attachment.getTitle());

                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_file_pdf);
                holder.preview.setImageDrawable(drawable);
            }
            else if (attachment.getMimeType().startsWith("text/"))
            {
                holder.title.setText(attachment.getTitle());

                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_file_text);
                holder.preview.setImageDrawable(drawable);
            }
            else if (attachment.getMimeType().startsWith("application/zip"))
            {
                holder.title.setText(attachment.getTitle());

                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_file_zip);
                holder.preview.setImageDrawable(drawable);
            }
            else
            {
                holder.title.setText(attachment.getTitle());

                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_file_generic);
                holder.preview.setImageDrawable(drawable);
            }
        }
        else
        {
            holder.title.setText(null);
            holder.preview.setImageDrawable(null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflated with no parent, so the root's layout parameters from the layout file are not
        // applied.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_attachment,
          null);

        AttachmentViewHolder avh = new AttachmentViewHolder(v);
        // Forces the preview to the same itemSize square that Picasso resizes images to.
        ViewGroup.LayoutParams lp = avh.preview.getLayoutParams();
        lp.width = lp.height = itemSize;
        avh.preview.setLayoutParams(lp);
        return avh;
    }

    @Override
    public int getItemCount()
    {
        return attachments.size();
    }

    /**
     * Non-static, so its click handlers can read the adapter's current listener and its showDelete
     * flag.
     */
    public final class AttachmentViewHolder
      extends RecyclerView.ViewHolder
    {
        public ImageView preview;
        public ImageView delete;
        public TextView title;
        public BWAttachment attachment;

        public AttachmentViewHolder(View v)
        {
            super(v);
            title = v.findViewById(R.id.title);

            preview = v.findViewById(R.id.preview_image_view);
            preview.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // With a null listener, taps are ignored.
                    if (listener != null)
                        listener.onAttachmentClick(attachment);
                }
            });

            delete = v.findViewById(R.id.delete_image_view);
            // INVISIBLE keeps the icon's space in the layout, so tiles line up whether or not
            // delete is shown. No click handler is set when it is hidden.
            delete.setVisibility(showDelete ? View.VISIBLE : View.INVISIBLE);
            if (showDelete)
                delete.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if (listener != null)
                            listener.onAttachmentDelete(attachment);
                    }
                });
        }
    }
}
