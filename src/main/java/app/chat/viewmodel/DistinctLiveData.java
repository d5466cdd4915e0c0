package app.chat.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import java.util.Objects;

/**
 * Passes on a source's value only when it differs from the last one, so a dialog row update does
 * not start its queries again.
 */
final class DistinctLiveData<T> extends MediatorLiveData<T> {
    private boolean set;

    DistinctLiveData(LiveData<T> source) {
        addSource(source, value -> {
            if (!set || !Objects.equals(value, getValue())) {
                set = true;
                setValue(value);
            }
        });
    }
}
