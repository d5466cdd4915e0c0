/*
 * A list cell with a title, body text, optional disclosure icon, loading spinner and bottom
 * button, all driven by the fragment's argument Bundle. newInstance, create and configure write
 * the Bundle and refreshViews reads it back into the views, so changing a cell means updating its
 * arguments and calling refreshViews. A tap on the cell or on the bottom button sends a local
 * broadcast with action ACTIONSTR and the click id in EXTRA_CLICKID; listening screens tell cells
 * apart by that id. showLoading, hideLoading and showBodyText post to the main looper and do
 * nothing once the hosting BaseFragmentActivity is gone or inactive, so they can be called from
 * any thread.
 */
package com.talvolia.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.aware360.iDriveAware.R;

import app.core.TypefaceCache;
import app.service.ServiceFactory;
import app.ui.BaseFragmentActivity;
import app.ui2.BaseFragment;

public class InfoItemTextFragment extends BaseFragment
{
    /**
     * The action that AttachmentsFragment and JobJourneyFragment register receivers for.
     */
    public static final String ACTIONSTR       = "InfoItemTextFragmentAction";
    public static final String EXTRA_CLICKID   = "InfoItemTextFragmentExtraClickId";
    /**
     * Stored click id; -1 or missing means the cell gets no click listener.
     */
    public static final String KEY_CLICKID     = "KeyClickId";
    public static final String KEY_TITLE       = "KeyTitle";
    public static final String KEY_TITLE_COLOR = "KeyTitleColor";
    public static final String KEY_TEXT        = "KeyText";
    public static final String KEY_TEXT_COLOR  = "KeyTextColor";
    public static final String KEY_TYPE        = "KeyType";

    /**
     * Only the long newInstance sets the button keys; configure leaves them as they were.
     */
    private static final String KEY_BUTTON_TEXT       = "KeyButtonText";
    private static final String KEY_BUTTON_CLICK_ID   = "KeyButtonClickId";
    private static final String KEY_BUTTON_TEXT_COLOR = "KeyButtonTextColor";

    /**
     * A Linkify mask; 0 disables linking.
     */
    public static final String KEY_TEXT_LINKIFY_MASK = "KeyTextLinkifyMask";

    /**
     * Stored by ordinal under KEY_TYPE and read back with values(), so reordering the constants
     * changes saved cells.
     */
    public static enum ClickStyle
    {
        _none_,
        _clickable_,
        _arrow_,
        _pen_,
        _button_;
    }

    public @Nullable
    TextView bodyTextView;
    public @Nullable
    ImageView disclosureImageView;
    public @Nullable
    ProgressBar loadingIndicator;
    public @Nullable
    LinearLayout cellLayout;
    public @Nullable
    TextView bottomButton;

    public @Nullable
    TextView titleTextView;

    /**
     * These hold color resource ids, not color values, kept so hideLoading and showBodyText can
     * restore the colors set by refreshViews.
     */
    public int titleColor;
    public int bodyColor;

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment; its
     * state lives in the arguments.
     */
    public InfoItemTextFragment()
    {

    }

    /**
     * The bottom button appears only with non-empty buttonText and a buttonClickId of 0 or more.
     */
    public static InfoItemTextFragment newInstance(CharSequence title, CharSequence text, int clickId, ClickStyle style, int titleColor, int textColor, String buttonText, int buttonClickId, int buttonTextColor, int linkifyMask)
    {
        InfoItemTextFragment fragment = new InfoItemTextFragment();

        Bundle args = new Bundle();
        args.putCharSequence(KEY_TITLE, title);
        args.putInt(KEY_TITLE_COLOR, titleColor);
        args.putCharSequence(KEY_TEXT, text);
        args.putInt(KEY_TEXT_COLOR, textColor);
        args.putInt(KEY_TYPE, style.ordinal());
        args.putInt(KEY_CLICKID, clickId);
        args.putString(KEY_BUTTON_TEXT, buttonText);
        args.putInt(KEY_BUTTON_CLICK_ID, buttonClickId);
        args.putInt(KEY_BUTTON_TEXT_COLOR, buttonTextColor);
        args.putInt(KEY_TEXT_LINKIFY_MASK, linkifyMask);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public final int getLayoutId()
    {
        return R.layout.fragment_info_item_text;
    }

    @Override
    public final void setupViews(ServiceFactory dependencies, View root)
    {
        titleTextView = root.findViewById(R.id.title_text_view);
        bodyTextView = (TextView)root.findViewById(R.id.text_text_view);
        bottomButton = (TextView)root.findViewById(R.id.bottom_button);
        disclosureImageView = (ImageView)root.findViewById(R.id.disclosure_image_view);
        loadingIndicator = (ProgressBar)root.findViewById(R.id.av_loading_indicator);
        cellLayout = (LinearLayout)root.findViewById(R.id.cell_linear_layout);

        // refreshViews uses the view fields directly, so it has to run after they are found.
        refreshViews();
    }

    public final String getBodyText()
    {
        // Returns "" until setupViews has found the views.
        if (bodyTextView != null)
            return bodyTextView.getText().toString();

        return "";
    }

    /** Marks the cell as wrong (an empty required value): its title turns red. */
    public final void textError()
    {
        // The red stays until refreshViews or showBodyText reapplies titleColor.
        if (titleTextView != null && getContext() != null)
            titleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
    }

    /** The body text, as the collector screen reads a row's value. */
    public final String getValue()
    {
        return getBodyText();
    }

    /** Shows text as the row's value (showBodyText). */
    public final void setValue(String text)
    {
        showBodyText(text);
    }

    /**
     * Overwrites title, click id and style, clears the body text, and resets the title and body
     * colors to blue and light gray; button and linkify entries are kept. Must be called after
     * setupViews, because refreshViews uses the views directly.
     */
    public final void configure(String title, final int clickId, final ClickStyle style)
    {
        Bundle bundle = getArguments();
        if (bundle == null)
        {
            bundle = new Bundle();
            setArguments(bundle);
        }

        bundle.putCharSequence(KEY_TITLE, title);
        bundle.putInt(KEY_TITLE_COLOR, R.color.blue_2);
        bundle.putCharSequence(KEY_TEXT, "");
        bundle.putInt(KEY_TEXT_COLOR, R.color.light_gray);
        bundle.putInt(KEY_TYPE, style.ordinal());
        bundle.putInt(KEY_CLICKID, clickId);

        refreshViews();
    }

    public final void refreshViews()
    {
        Bundle args = getArguments();
        if (args == null)
            return;

        final int clickId         = args.getInt(KEY_CLICKID, -1);
        CharSequence title        = args.getCharSequence(KEY_TITLE, "");
        this.titleColor           = args.getInt(KEY_TITLE_COLOR, R.color.dark_gray);
        CharSequence text         = args.getCharSequence(KEY_TEXT, "");
        this.bodyColor            = args.getInt(KEY_TEXT_COLOR, R.color.dark_gray);
        // KEY_TYPE must hold a valid ordinal; a missing key gives _none_.
        ClickStyle style          = ClickStyle.values()[args.getInt(KEY_TYPE, 0)];
        String buttonText         = args.getString(KEY_BUTTON_TEXT, "");
        // The button reuses the cell's click id unless its own was stored. For example, a cell
        // built by configure alone has no button text, so the button stays hidden.
        int buttonClickId         = args.getInt(KEY_BUTTON_CLICK_ID, clickId);
        int buttonTextColor       = args.getInt(KEY_BUTTON_TEXT_COLOR, R.color.dark_gray);
        int autoLinkMask          = args.getInt(KEY_TEXT_LINKIFY_MASK, 0);

        FragmentActivity activity = getActivity();
        Typeface regularFont = TypefaceCache.getTypeface(activity, "fonts/Lato-Regular.ttf");
        Typeface boldFont    = TypefaceCache.getTypeface(activity, "fonts/Lato-Bold.ttf");

        titleTextView.setTypeface(regularFont);
        titleTextView.setText(title);
        titleTextView.setTextColor(ContextCompat.getColor(requireContext(), titleColor));

        bodyTextView.setTypeface(boldFont);
        bodyTextView.setText(text);
        bodyTextView.setTextColor(ContextCompat.getColor(requireContext(), this.bodyColor));

        // A mask of exactly PHONE_NUMBERS is linked with the phone pattern and a "tel:" scheme;
        // any other mask, including one that combines phone numbers with other kinds, goes through
        // setAutoLinkMask.
        if (autoLinkMask > 0)
        {
            // Phone numbers are linked explicitly with the phone pattern and a "tel:" scheme
            if (autoLinkMask == Linkify.PHONE_NUMBERS)
                Linkify.addLinks(bodyTextView, Patterns.PHONE, "tel:", Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
            else
            {
                bodyTextView.setLinksClickable(true);
                bodyTextView.setAutoLinkMask(autoLinkMask);
                // The text is set again because TextView applies the auto-link mask when setText
                // runs.
                bodyTextView.setText(text);
            }
        }

        // A refresh always ends any loading state started by showLoading.
        loadingIndicator.setVisibility(View.GONE);

        if (clickId > -1)
        {
            // setOnClickListener also makes the layout clickable, so the style switch below must
            // run after it for _none_ to turn clicks off again.
            cellLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Context ctx = getContext();
                    if (ctx == null)
                        return;

                    // The broadcast carries only the click id, so receivers cannot tell which
                    // fragment instance sent it.
                    Intent intent = new Intent(ACTIONSTR);
                    intent.putExtra(EXTRA_CLICKID, clickId);

                    LocalBroadcastManager.getInstance(InfoItemTextFragment.this.getContext()).sendBroadcast(intent);
                }
            });
        }

        switch (style)
        {
            case _none_:
                disclosureImageView.setVisibility(View.INVISIBLE);
                cellLayout.setClickable(false);
                break;
            case _clickable_:
                disclosureImageView.setVisibility(View.INVISIBLE);
                cellLayout.setClickable(true);
                break;
            case _arrow_:
                Drawable drawable = ContextCompat.getDrawable(requireContext(), R.drawable.disclosure);

                disclosureImageView.setImageDrawable(drawable);
                disclosureImageView.setVisibility(View.VISIBLE);
                cellLayout.setClickable(true);
                break;
            case _pen_:
                Drawable drawable2 = ContextCompat.getDrawable(requireContext(), R.drawable.ic_edit_32_black);

                disclosureImageView.setImageDrawable(drawable2);
                disclosureImageView.setVisibility(View.VISIBLE);
                cellLayout.setClickable(true);
                break;
            // The cell becomes a centered title acting as a button: the body is hidden, which is
            // why getPrimaryView returns the title for this style.
            case _button_:
                disclosureImageView.setVisibility(View.INVISIBLE);
                bodyTextView.setVisibility(View.GONE);
                titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                cellLayout.setClickable(true);
        }

        // Hidden when there is no text or no usable id; create passes an empty text and id 0, so
        // its cells show no button.
        if (buttonText.isEmpty() || buttonClickId <= -1)
            bottomButton.setVisibility(View.GONE);
        else
        {
            bottomButton.setTypeface(regularFont);
            bottomButton.setText(buttonText);
            bottomButton.setTextColor(ContextCompat.getColor(requireContext(), buttonTextColor));
            bottomButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Context ctx = getContext();
                    if (ctx == null)
                        return;

                    Intent intent = new Intent(ACTIONSTR);
                    intent.putExtra(EXTRA_CLICKID, buttonClickId);

                    LocalBroadcastManager.getInstance(InfoItemTextFragment.this.getContext()).sendBroadcast(intent);
                }
            });
            bottomButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Arguments must be set, since the style is read from them.
     */
    public final View getPrimaryView()
    {
        Bundle args = getArguments();
        ClickStyle style = ClickStyle.values()[args.getInt(KEY_TYPE, 0)];

        if (style == ClickStyle._button_)
            return titleTextView;

        return bodyTextView;
    }

    /** The plain cell of create, under the name most screens call it by. */
    public static InfoItemTextFragment newInstance(CharSequence title, CharSequence text, int clickId, ClickStyle style)
    {
        return create(title, text, clickId, style);
    }

    public static InfoItemTextFragment create(CharSequence title, CharSequence text, int clickId, ClickStyle style)
    {
        // Dark gray title, body and button colors, no bottom button and no linking.
        return newInstance(title, text, clickId, style, R.color.dark_gray, R.color.dark_gray, "", 0, R.color.dark_gray, 0);
    }

    public final void showLoading()
    {
        // Posting to the main looper lets callers on worker threads change the views.
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                BaseFragmentActivity activity = (BaseFragmentActivity)getActivity();
                if (activity == null || !activity.active)
                    return;

                // Hides the icon, shows the spinner, greys the body and disables taps until
                // hideLoading, refreshViews or showBodyText runs.
                disclosureImageView.setVisibility(View.GONE);
                loadingIndicator.setVisibility(View.VISIBLE);

                bodyTextView.setTextColor(ContextCompat.getColor(activity, R.color.light_gray));
                cellLayout.setClickable(false);
            }
        });
    }

    public final void hideLoading()
    {
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                BaseFragmentActivity activity = (BaseFragmentActivity)getActivity();
                if (activity == null || !activity.active)
                    return;

                disclosureImageView.setVisibility(View.VISIBLE);
                loadingIndicator.setVisibility(View.GONE);
                InfoItemTextFragment.this.bodyTextView.setTextColor(ContextCompat.getColor(activity, InfoItemTextFragment.this.bodyColor));

                Bundle args = getArguments();
                if (args == null)
                    return;

                ClickStyle style = ClickStyle.values()[args.getInt(KEY_TYPE, 0)];
                // Clickability is restored from the stored style, so a _none_ cell stays inert.
                cellLayout.setClickable(style != ClickStyle._none_);
            }
        });
    }

    public final void showBodyText(final String text)
    {
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                BaseFragmentActivity activity = (BaseFragmentActivity)getActivity();
                if (activity == null || !activity.active)
                    return;

                Bundle args = getArguments();
                if (args == null)
                    return;

                ClickStyle style = ClickStyle.values()[args.getInt(KEY_TYPE, 0)];
                // _button_ cells ignore new body text because their body view is hidden.
                if (style == ClickStyle._button_)
                    return;

                bodyTextView.setText(text);
                bodyTextView.setTextColor(ContextCompat.getColor(activity, bodyColor));
                // Reapplying titleColor also clears a red title left by textError.
                titleTextView.setTextColor(ContextCompat.getColor(activity, InfoItemTextFragment.this.titleColor));
                disclosureImageView.setVisibility(View.VISIBLE);
                loadingIndicator.setVisibility(View.GONE);
                cellLayout.setClickable(style != ClickStyle._none_);
            }
        });
    }
}
