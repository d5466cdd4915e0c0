/*
 * REPLACEMENT for ChatKit's MessagesListAdapter (the library is not served here). Items (a) are
 * wrappers (Wrapper) of messages or of dates, newest first: the list shows them bottom up, with a
 * date header above each day's messages. a(list) appends older messages (newest first) at the
 * top; the app inserts newer ones at position 0 itself. Rows come from MessageHolders; a tap on a
 * message goes to e, and reaching the oldest rows asks d for more.
 */
package com.stfalcon.chatkit.messages;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.image.ImageUrlLoader;

public class MessagesListAdapter<M extends IMessage> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Asked for older messages when the list is scrolled near its oldest row. */
    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }

    public interface OnMessageClickListener<M> {
        void onMessageClick(M message);
    }

    /** One row: a message, or the Date of the header above a day's messages. */
    public static class Wrapper<T> {
        public final T a;

        public Wrapper(T item) {
            a = item;
        }
    }

    public final List<Wrapper> a = new ArrayList<>();
    public OnLoadMoreListener d;
    public OnMessageClickListener<M> e;
    public RecyclerView.LayoutManager g;
    public final String senderId;
    public final MessageHolders holders;
    public final ImageUrlLoader imageLoader;

    public MessagesListAdapter(String senderId, MessageHolders holders, ImageUrlLoader imageLoader) {
        this.senderId = senderId;
        this.holders = holders;
        this.imageLoader = imageLoader;
    }

    static boolean sameDay(Date one, Date two) {
        Calendar a = Calendar.getInstance();
        a.setTime(one);
        Calendar b = Calendar.getInstance();
        b.setTime(two);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** Appends older messages, newest first, each day closed by its date header. */
    public void a(List<M> messages) {
        if (messages.isEmpty()) {
            return;
        }
        // The header that closed the oldest shown day goes when the new messages continue that day.
        int last = a.size() - 1;
        if (last >= 0 && a.get(last).a instanceof Date && sameDay((Date) a.get(last).a, messages.get(0).getDate())) {
            a.remove(last);
            notifyItemRemoved(last);
        }
        int start = a.size();
        for (int i = 0; i < messages.size(); i++) {
            M message = messages.get(i);
            a.add(new Wrapper<>(message));
            if (i == messages.size() - 1 || !sameDay(message.getDate(), messages.get(i + 1).getDate())) {
                a.add(new Wrapper<>(message.getDate()));
            }
        }
        notifyItemRangeInserted(start, a.size() - start);
    }

    @Override
    public int getItemViewType(int position) {
        return holders.viewType(a.get(position).a, senderId);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return holders.create(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = a.get(position).a;
        if (holder instanceof MessageHolders.DateHeaderViewHolder) {
            ((MessageHolders.DateHeaderViewHolder) holder).bind((Date) item);
            return;
        }
        final M message = (M) item;
        ((MessageHolders.BaseMessageViewHolder<M>) holder).b(message);
        holder.itemView.setOnClickListener(view -> {
            if (e != null) {
                e.onMessageClick(message);
            }
        });
    }

    @Override
    public int getItemCount() {
        return a.size();
    }
}
