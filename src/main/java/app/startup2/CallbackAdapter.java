package app.startup2;

import android.database.Cursor;

import com.talvolia.common.BWApplication;
import com.google.firebase.crashlytics.internal.common.Utils;
import com.mivaren.context.CompletionListener;

import java.util.Objects;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * One adapter for several callback types. Each method casts target to a different type, so only
 * the method matching the constructed target works; others throw ClassCastException.
 */
public final class CallbackAdapter implements BWApplication.BWApplicationListener, z3.a_2.a_3, y3.t_2.a_2, Continuation {
    public final Object target;

    public CallbackAdapter(Object obj) {
        this.target = obj;
    }

    @Override
    public final void onResult(boolean result) {
        ((CompletionListener) this.target).OnSuccess();
    }

    @Override
    public final Object a_6() {
        return ((y3.c_2) this.target).a();
    }

    @Override
    public final Object then(Task task) {
        return Utils.a((TaskCompletionSource) this.target, task);
    }

    @Override
    public final Object apply(Object cursorObj) {
        y3.t_2 eventStore = (y3.t_2) this.target;
        Cursor cursor = (Cursor) cursorObj;
        o3.b_2 storeConstant = y3.t_2.i;
        Objects.requireNonNull(eventStore);
        // Each row's column 0 as int and column 1 as string go to f with MAX_RETRIES_REACHED; an
        // empty cursor does nothing.
        while (cursor.moveToNext()) {
            int i = cursor.getInt(0);
            eventStore.f(i, v3.c_2.a_2.MAX_RETRIES_REACHED, cursor.getString(1));
        }
        return null;
    }
}
