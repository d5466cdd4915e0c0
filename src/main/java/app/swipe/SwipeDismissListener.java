/*
 * Dismisses a view when behavior.s(view) allows it: the view's width, negated for a leftward exit,
 * goes to z.s, and the view is made fully transparent.
 */
package app.swipe;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

import java.util.Objects;
import java.util.WeakHashMap;

import k0.z;

import l0.d_2;

public final class SwipeDismissListener implements d_2 {
    public final SwipeDismissBehavior behavior;

    public SwipeDismissListener(SwipeDismissBehavior swipeDismissBehavior) {
        this.behavior = swipeDismissBehavior;
    }

    @Override
    public final boolean a(View view) {
        SwipeDismissBehavior swipeDismissBehavior = this.behavior;
        if (!(swipeDismissBehavior.s(view))) {
            return false;
        }
        WeakHashMap<View, String> viewMap = z.a;
        boolean isRtl = z.e_2.d(view) == 1;
        int direction = swipeDismissBehavior.c;
        // Leftward when c is 0 and z.e_2.d(view) returned 1, or when c is 1 and it did not;
        // example: width 300, c 1, result not 1 gives -300.
        boolean dismissToLeft = (direction == 0 && isRtl) || (direction == 1 && !isRtl);
        int width = view.getWidth();
        if (dismissToLeft) {
            width = -width;
        }
        z.s(view, width);
        view.setAlpha(0.0f);
        Objects.requireNonNull(swipeDismissBehavior);
        return true;
    }
}
