/*
 * Turns content handed in through e_2 into a ClipData payload and passes it to z.v for the held
 * view, returning true only when z.v returns null. On API 25 and up with flag bit 1 set, it first
 * calls content.a.d() and returns false if that throws, then adds the InputContentInfo to the
 * extras.
 */
package app.input;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputContentInfo;

import k0.c_2;
import k0.z;

import app.input.e_2;
import app.input.f_2;

public final class InputContentReceiver implements e_2 {
    public final View view;

    public InputContentReceiver(View view) {
        this.view = view;
    }

    @Override
    public final boolean a(f_2 content, int flags, Bundle bundle) {
        if (Build.VERSION.SDK_INT >= 25 && (flags & 1) != 0) {
            try {
                content.a.d();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            InputContentInfo inputContentInfo = (InputContentInfo) content.a.b();
            // Copies the caller's bundle rather than writing into it; a null bundle gets a fresh
            // one.
            if (bundle == null) {
                bundle = new Bundle();
            } else {
                bundle = new Bundle(bundle);
            }
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo);
        }
        ClipData clipData = new ClipData(content.a.a(), new ClipData.Item(content.a.c()));
        c_2.b_2 builder;
        if (Build.VERSION.SDK_INT >= 31) {
            builder = new c_2.a_2(clipData, 2);
        } else {
            builder = new c_2.c_3(clipData, 2);
        }
        builder.c(content.a.e());
        builder.b(bundle);
        return z.v(this.view, builder.a()) == null;
    }
}
