/*
 * REPLACEMENT for ChatKit's MessageHolders (the library is not served here): which row holder and
 * layout show a message. Text messages use the incoming (c) or outgoing (d) config; the app
 * registers further content types with c(...), each with a checker that says whether a message
 * has that content. Holders are the app's classes, built by reflection from (View, Object).
 * The base holders find the views of the app's message layouts by their ids.
 */
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aware360.iDriveAware.R;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MessageHolders {
    static final int VIEW_TYPE_DATE_HEADER = 0;
    static final int VIEW_TYPE_TEXT = 1;

    /** A holder class and the layout it is inflated from. */
    public static class HolderConfig {
        public Class<? extends BaseMessageViewHolder> a;
        public int b;

        HolderConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
            a = holder;
            b = layout;
        }
    }

    /** Says whether a message has the content of a registered type. */
    public interface ContentChecker<M> {
        boolean hasContentFor(M message, byte type);
    }

    static final class ContentType {
        final byte type;
        final HolderConfig incoming;
        final HolderConfig outgoing;
        final ContentChecker checker;

        ContentType(byte type, HolderConfig incoming, HolderConfig outgoing, ContentChecker checker) {
            this.type = type;
            this.incoming = incoming;
            this.outgoing = outgoing;
            this.checker = checker;
        }
    }

    /** Incoming text messages. */
    public final HolderConfig c = new HolderConfig(IncomingTextMessageViewHolder.class, 0);
    /** Outgoing text messages. */
    public final HolderConfig d = new HolderConfig(OutcomingTextMessageViewHolder.class, 0);
    final List<ContentType> contentTypes = new ArrayList<>();

    /** Registers a content type; the first registered type whose checker accepts a message wins. */
    public MessageHolders c(byte type, Class<? extends BaseMessageViewHolder> incomingHolder, int incomingLayout,
                            Class<? extends BaseMessageViewHolder> outgoingHolder, int outgoingLayout, ContentChecker checker) {
        contentTypes.add(new ContentType(type, new HolderConfig(incomingHolder, incomingLayout), new HolderConfig(outgoingHolder, outgoingLayout), checker));
        return this;
    }

    /** Positive view types are incoming, negative outgoing; 0 is a date header. */
    @SuppressWarnings("unchecked")
    int viewType(Object item, String senderId) {
        if (!(item instanceof IMessage)) {
            return VIEW_TYPE_DATE_HEADER;
        }
        IMessage message = (IMessage) item;
        boolean outgoing = message.c() != null && senderId != null && senderId.equals(message.c().getId());
        int key = VIEW_TYPE_TEXT;
        for (ContentType contentType : contentTypes) {
            if (contentType.checker.hasContentFor(message, contentType.type)) {
                key = contentType.type + 1;
                break;
            }
        }
        return outgoing ? -key : key;
    }

    RecyclerView.ViewHolder create(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_DATE_HEADER) {
            return new DateHeaderViewHolder(parent.getContext());
        }
        HolderConfig config = null;
        int key = Math.abs(viewType);
        if (key == VIEW_TYPE_TEXT) {
            config = viewType > 0 ? c : d;
        } else {
            for (ContentType contentType : contentTypes) {
                if (contentType.type + 1 == key) {
                    config = viewType > 0 ? contentType.incoming : contentType.outgoing;
                }
            }
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(config.b, parent, false);
        try {
            return config.a.getDeclaredConstructor(View.class, Object.class).newInstance(view, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't build " + config.a.getName() + " (it needs a (View, Object) constructor)", e);
        }
    }

    /** A message row: b(message) shows the message each time the row is used. */
    public abstract static class BaseMessageViewHolder<M> extends RecyclerView.ViewHolder {
        public final Object payload;

        public BaseMessageViewHolder(View itemView, Object payload) {
            super(itemView);
            this.payload = payload;
        }

        public abstract void b(M message);
    }

    static String time(Date date) {
        return date == null ? "" : new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
    }

    /** Outgoing text: g the text, i the bubble, and the time. */
    public static class OutcomingTextMessageViewHolder<M extends IMessage> extends BaseMessageViewHolder<M> {
        public TextView g;
        public View i;
        public TextView time;

        public OutcomingTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            g = itemView.findViewById(R.id.messageText);
            i = itemView.findViewById(R.id.bubble);
            time = itemView.findViewById(R.id.messageTime);
        }

        @Override
        public void b(M message) {
            if (g != null) {
                g.setText(message.getText());
            }
            if (time != null) {
                time.setText(time(message.getDate()));
            }
        }
    }

    /** Incoming text: an outgoing text row with h, the author's picture. */
    public static class IncomingTextMessageViewHolder<M extends IMessage> extends OutcomingTextMessageViewHolder<M> {
        public ImageView h;

        public IncomingTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            h = itemView.findViewById(R.id.messageUserAvatar);
        }
    }

    /** A picture: g the time, h the author's picture (incoming rows), i the image. */
    public static class IncomingImageMessageViewHolder<M extends IMessage> extends BaseMessageViewHolder<M> {
        public TextView g;
        public ImageView h;
        public ImageView i;

        public IncomingImageMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            g = itemView.findViewById(R.id.messageTime);
            h = itemView.findViewById(R.id.messageUserAvatar);
            i = itemView.findViewById(R.id.image);
        }

        @Override
        public void b(M message) {
            if (g != null) {
                g.setText(time(message.getDate()));
            }
        }
    }

    /** The day of the messages above it (a plain centred text). */
    static final class DateHeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        DateHeaderViewHolder(Context context) {
            super(new TextView(context));
            text = (TextView) itemView;
            text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            text.setGravity(Gravity.CENTER);
            int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
            text.setPadding(padding, padding, padding, padding);
        }

        void bind(Date date) {
            text.setText(DateFormat.getDateInstance(DateFormat.LONG).format(date));
        }
    }
}
