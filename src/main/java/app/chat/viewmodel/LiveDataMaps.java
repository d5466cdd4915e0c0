package app.chat.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

/**
 * The two ways the chat view models derive data: a value computed from each value of a source
 * (map), and a source chosen by each value of another (switchMap).
 */
final class LiveDataMaps {
    interface Mapping<X, Y> {
        Y apply(X value);
    }

    private LiveDataMaps() {
    }

    static <X, Y> LiveData<Y> map(LiveData<X> source, final Mapping<X, Y> mapping) {
        final MediatorLiveData<Y> result = new MediatorLiveData<>();
        result.addSource(source, value -> result.setValue(mapping.apply(value)));
        return result;
    }

    /** Follows the source that each trigger value selects (none for a null selection). */
    static <X, Y> LiveData<Y> switchMap(LiveData<X> trigger, final Mapping<X, LiveData<Y>> select) {
        final MediatorLiveData<Y> result = new MediatorLiveData<>();
        result.addSource(trigger, new androidx.lifecycle.Observer<X>() {
            LiveData<Y> current;

            @Override
            public void onChanged(X value) {
                LiveData<Y> next = select.apply(value);
                if (next == current) {
                    return;
                }
                if (current != null) {
                    result.removeSource(current);
                }
                current = next;
                if (current != null) {
                    result.addSource(current, result::setValue);
                }
            }
        });
        return result;
    }
}
