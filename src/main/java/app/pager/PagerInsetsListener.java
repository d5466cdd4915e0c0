/*
 * Handles insets for a ViewPager. It runs them through z.u for the pager and returns that result
 * untouched when its h() is true; otherwise it passes the result to each child through z.e. It
 * returns the result's i() with each side set to the smallest value seen among the result's own d,
 * f, e and c and those of every child's result.
 */
package app.pager;

import android.graphics.Rect;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import k0.i0_2;
import k0.q_2;
import k0.z;

public final class PagerInsetsListener implements q_2 {
    public final ViewPager pager;
    public final Rect rect;

    public PagerInsetsListener(ViewPager viewPager) {
        this.pager = viewPager;
        this.rect = new Rect();
    }

    @Override
    public final i0_2 a(View view, i0_2 originalInsets) {
        i0_2 insets = z.u(view, originalInsets);
        if (insets.h()) {
            return insets;
        }

        Rect rect = this.rect;
        rect.left = insets.d();
        rect.top = insets.f();
        rect.right = insets.e();
        rect.bottom = insets.c();

        int childCount = pager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            i0_2 childInsets = z.e(pager.getChildAt(i), insets);
            rect.left = Math.min(childInsets.d(), rect.left);
            rect.top = Math.min(childInsets.f(), rect.top);
            rect.right = Math.min(childInsets.e(), rect.right);
            rect.bottom = Math.min(childInsets.c(), rect.bottom);
        }
        return insets.i(rect.left, rect.top, rect.right, rect.bottom);
    }
}
