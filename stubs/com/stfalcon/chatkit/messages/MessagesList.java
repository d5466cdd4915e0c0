/*
 * REPLACEMENT for ChatKit's MessagesList (the library is not served here): the message list,
 * newest at the bottom. When it is scrolled to within five rows of its oldest row, it asks the
 * adapter's load-more listener once for each list size.
 */
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MessagesList extends RecyclerView {
    static final int LOAD_MORE_THRESHOLD = 5;
    int askedAtCount = -1;

    public MessagesList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(final MessagesListAdapter<?> adapter) {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
        setLayoutManager(layoutManager);
        adapter.g = layoutManager;
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int count = adapter.getItemCount();
                if (adapter.d != null && count != askedAtCount
                        && layoutManager.findLastVisibleItemPosition() >= count - LOAD_MORE_THRESHOLD) {
                    askedAtCount = count;
                    adapter.d.onLoadMore(count / 20, count);
                }
            }
        });
        super.setAdapter(adapter);
    }
}
