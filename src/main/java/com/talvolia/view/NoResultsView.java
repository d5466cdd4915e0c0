/*
 * Inflates the no-results layout into this LinearLayout and applies the Lato Regular typeface to
 * its single text view. Callers change that text through setText.
 */
package com.talvolia.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aware360.iDriveAware.R;

import app.core.TypefaceCache;

public class NoResultsView extends LinearLayout {

    public View container;
    public TextView textView;

    public NoResultsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        container = inflate(context, R.layout.view_no_results, this);
        textView = container.findViewById(R.id.text_view);

        final Typeface regular = TypefaceCache.getTypeface(context, "fonts/Lato-Regular.ttf");
        textView.setTypeface(regular);
    }

    /**
     * Forwards to the text view bound in the constructor, so it works at any time after
     * construction.
     */
    public void setText(String text){
        textView.setText(text);
    }
}
