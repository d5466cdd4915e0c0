package app.ui2;

import android.content.Context;
import android.net.Uri;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWComment;

import java.util.List;
import java.util.Locale;

import app.core.TypefaceCache;
import compat.DrawableLoader;

/**
 * The comment list of a job or an identity. A plain comment shows its text; a comment whose body
 * is a web address is an attachment: an image opens in the browser, any other file through
 * Navigator. Under each comment are its author (when known) and its date.
 */
public class CommentsAdapter extends ArrayAdapter<BWComment> {
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_FILE = 2;

    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp"};

    public CommentsAdapter(Context context, List<BWComment> comments) {
        super(context, 0, comments);
    }

    /** What a row holds; the row view keeps it as its tag. */
    public static class ViewHolder {
        public BWComment comment;
        public ImageView iconView;
        public TextView titleView;
        public TextView textView;
        public ImageView disclosureView;
    }

    public static final class ImageViewHolder extends ViewHolder {
    }

    public static final class FileViewHolder extends ViewHolder {
    }

    /** Attachment comments are told apart by their address: an image file name, or anything else. */
    public static int getCommentType(BWComment comment) {
        String url = comment.getUrl();
        if (url == null) {
            return TYPE_TEXT;
        }
        String path = url.toLowerCase(Locale.US);
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        for (String extension : IMAGE_EXTENSIONS) {
            if (path.endsWith(extension)) {
                return TYPE_IMAGE;
            }
        }
        return TYPE_FILE;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return getCommentType(getItem(position));
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        BWComment comment = getItem(position);
        int type = getItemViewType(position);
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.job_log_item, parent, false);
            ViewHolder holder = type == TYPE_IMAGE ? new ImageViewHolder()
                    : type == TYPE_FILE ? new FileViewHolder() : new ViewHolder();
            holder.iconView = view.findViewById(R.id.iv_icon);
            holder.titleView = view.findViewById(R.id.tv_title);
            holder.textView = view.findViewById(R.id.tv_text);
            holder.disclosureView = view.findViewById(R.id.iv_disclosure);
            Typeface regular = TypefaceCache.getTypeface(getContext(), "fonts/Lato-Regular.ttf");
            holder.titleView.setTypeface(regular);
            holder.textView.setTypeface(regular);
            int icon = type == TYPE_IMAGE ? R.drawable.ic_file_image
                    : type == TYPE_FILE ? R.drawable.ic_file_generic : R.drawable.ic_job_log_add_comment;
            holder.iconView.setImageDrawable(DrawableLoader.getDrawable(getContext(), icon));
            holder.disclosureView.setVisibility(type == TYPE_TEXT ? View.GONE : View.VISIBLE);
            // The listeners read the holder from the row's tag when tapped, so a recycled row
            // opens the comment it shows at that moment.
            if (type == TYPE_IMAGE) {
                view.setOnClickListener(new OpenUrlClickListener(this, view));
            } else if (type == TYPE_FILE) {
                view.setOnClickListener(new OpenCommentUrlClickListener(this, view));
            }
            view.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.comment = comment;
        String url = comment.getUrl();
        // An attachment is named by the last part of its address.
        holder.titleView.setText(url == null ? comment.getText() : Uri.parse(url).getLastPathSegment());
        String date = DateUtils.formatDateTime(getContext(), comment.getTimeStamp(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
        String author = comment.getCreatorName();
        holder.textView.setText(author == null || author.isEmpty() ? date : author + " - " + date);
        return view;
    }
}
