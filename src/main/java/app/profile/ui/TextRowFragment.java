/*
 * Shows one profile row of text in the Lato regular font, with an optional icon and an optional
 * touch handler. The two factory methods pack the text, a click id, a font size of 13 and an icon
 * resource into the arguments bundle, and setupViews reads them back when the view is built. A row
 * with a click id of zero or more reports that id to clickListener when a touch ends. onAttach
 * fills clickListener from the host context unless listenerDisabled was set first.
 */
package app.profile.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import com.aware360.iDriveAware.R;

import app.service.ServiceFactory;
import app.ui2.BaseFragment;

import app.core.SelectionListener;
import app.core.TypefaceCache;

import compat.DrawableLoader;

public class TextRowFragment extends BaseFragment {

    /**
     * Argument keys shared by the factories and setupViews; both sides must use the same key, or
     * setupViews falls back to the defaults passed to getInt.
     */
    private static final String keyClickId = "keyClickId";
    private static final String keyText = "keyText";
    private static final String keyFontSize = "keyFontSize";
    private static final String keyIconDrawableId = "keyIconDrawableId";

    @Override public final int getLayoutId() { return R.layout.fragment_profile_text_row; }

    /**
     * Set in onAttach from the host context. Null means touches still show the pressed state but
     * report nothing.
     */
    public SelectionListener clickListener = null;
    public boolean listenerDisabled = false;

    /**
     * Stays null until setupViews has run on the inflated view.
     */
    public TextView textView = null;

    /**
     * The id must be zero or more for setupViews to attach the touch handler. An iconDrawableId of
     * 0 leaves the image view untouched.
     */
    public static TextRowFragment newClickableRow(@IdRes final int id, final String text, @DrawableRes final int iconDrawableId) {
        final TextRowFragment f = new TextRowFragment();
        final Bundle args = new Bundle();
        args.putString(keyText, text);
        args.putInt(keyClickId, id);
        args.putInt(keyFontSize, 13);
        args.putInt(keyIconDrawableId, iconDrawableId);
        f.setArguments(args);
        return f;
    }

    public static TextRowFragment newTextRow(final String text) {
        final TextRowFragment f = new TextRowFragment();
        final Bundle args = new Bundle();
        args.putString(keyText, text);
        // -1 fails the id >= 0 test in setupViews, so plain text rows get no touch handler.
        args.putInt(keyClickId, -1);
        args.putInt(keyFontSize, 13);
        args.putInt(keyIconDrawableId, 0);
        f.setArguments(args);
        return f;
    }

    @Override
    public final void setupViews(final ServiceFactory factory, final View view) {
        final String text = getArguments().getString(keyText);
        final Typeface tf = TypefaceCache.getTypeface(getActivity(),"fonts/Lato-Regular.ttf");

        textView = (TextView)view.findViewById(R.id.id_text_view);
        textView.setText(text);
        textView.setTypeface(tf);
        final int id = getArguments().getInt(keyClickId, -1);
        // Zero is a valid click id. Only negative ids, including the -1 default for an absent key,
        // leave the row without a handler.
        if (id >= 0) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View rowView, MotionEvent motionEvent) {
                    final int action = motionEvent.getAction();
                    switch (action) {
                        // Consuming ACTION_DOWN is what makes the view deliver the later CANCEL
                        // and UP events to this listener.
                        case MotionEvent.ACTION_DOWN:
                            rowView.setPressed(true);
                            return true;
                        case MotionEvent.ACTION_CANCEL:
                            rowView.setPressed(false);
                            return true;
                        // The listener receives the id before performClick runs, so any
                        // OnClickListener set on the row fires after it.
                        case MotionEvent.ACTION_UP:
                            rowView.setPressed(false);
                            if (clickListener != null) {
                                clickListener.onSelected(id);
                            }
                            rowView.performClick();
                            return true;
                    }
                    // Other actions, such as moves, are not consumed and leave the pressed state
                    // unchanged.
                    return false;
                }
            });
        }
        final int fontSize = getArguments().getInt(keyFontSize);
        // Both factories store 13, which the single-argument setTextSize treats as sp. A zero or
        // missing size keeps the layout's own text size.
        if (fontSize > 0) {
            textView.setTextSize(fontSize);
        }
        final int imgId = getArguments().getInt(keyIconDrawableId);
        // 0 is the no-icon value that newTextRow writes.
        if (imgId > 0) {
            final ImageView imgView = (ImageView)view.findViewById(R.id.id_image_view);
            final Drawable icon = DrawableLoader.getDrawable(requireContext(), imgId);
            imgView.setImageDrawable(icon);
        }
    }

    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // listenerDisabled only has an effect if it is set before the fragment attaches. A host
        // that does not implement SelectionListener leaves clickListener null instead of failing.
        if (!listenerDisabled) {
            try {
                clickListener = (SelectionListener) context;
            }
            catch(ClassCastException e) {
                clickListener = null;
            }
        }
    }
}
