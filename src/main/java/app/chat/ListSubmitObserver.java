/*
 * Hands each value from a LiveData stream to a ParticipantsAdapter through submitList after
 * casting it to a List; a value of another type throws ClassCastException.
 */
package app.chat;

import androidx.lifecycle.Observer;

import java.util.List;

import app.adapters.ParticipantsAdapter;

public final class ListSubmitObserver implements Observer {

    public final ParticipantsAdapter adapter;

    public ListSubmitObserver(ParticipantsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onChanged(Object value) {
        List data = (List) value;
        adapter.submitList(data);
    }
}
