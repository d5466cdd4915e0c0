/*
 * A header row with a title and an indicator image that toggles a selected state on click. Each
 * state change is reported with listenerId to a SelectionListener. newInstance stores the title,
 * the initial state and the id in arguments, and setupViews reads them back. The listener comes
 * from configure or, failing that, from the host context in onAttach when the host implements the
 * interface.
 */
package com.talvolia.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.aware360.iDriveAware.R;

import app.core.DrawableTint;
import app.core.TypefaceCache;
import app.service.ServiceFactory;
import app.ui2.BaseFragment;

import compat.DrawableLoader;

public class SelectableHeaderFragment extends BaseFragment
{
	public ImageView indicatorView;
	public TextView titleView;
	public boolean selected = false;
	public SelectionListener listener;
	public int listenerId = 0;

	public interface SelectionListener
	{
		void onSelectionChanged(int id, boolean selected);
	}

	public static SelectableHeaderFragment newInstance(String title, boolean selected, int listenerId)
	{
		SelectableHeaderFragment fragment = new SelectableHeaderFragment();

		Bundle args = new Bundle();
		args.putString("KEY_TITLE", title);
		args.putBoolean("KEY_SELECTED", selected);
		args.putInt("KEY_LISTENER_ID", listenerId);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.fragment_selectable_header;
	}

	@Override
	public void setupViews(@NonNull final ServiceFactory serviceFactory, @NonNull final View rootView)
	{
		Typeface typeface = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Bold.ttf");

		titleView = (TextView) rootView.findViewById(R.id.title_text_view);
		titleView.setTypeface(typeface);
		indicatorView = (ImageView) rootView.findViewById(R.id.group_indicator_image_view);
		// The group indicator drawable is tinted with the accent color. Its appearance follows the
		// selected state of the ImageView.
		final Drawable indicatorDrawable = DrawableTint.tint(DrawableLoader.getDrawable(requireContext(), R.drawable.job_info_item_group_indicator), DrawableLoader.getColor(requireContext(), R.color.accent1));
		indicatorView.setImageDrawable(indicatorDrawable);

		LinearLayout mainLayout = rootView.findViewById(R.id.main_linear_layout);
		mainLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A click flips the state and notifies the listener through updateIndicator.
				selected = !selected;
				updateIndicator();
			}
		});

		Bundle bundle = getArguments();
		if(bundle != null)
		{
			String title = bundle.getString("KEY_TITLE", "");
			// A missing selected flag defaults to true. This local shadows the field, and
			// configure stores it.
			boolean selected = bundle.getBoolean("KEY_SELECTED", true);
			listenerId = bundle.getInt("KEY_LISTENER_ID", 0);
			configure(title, selected, null);
		}
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// A listener already set, such as one passed to configure, is kept. A host that doesn't
		// implement SelectionListener leaves the listener null.
		if(listener != null)
			return;
		try
		{
			listener = (SelectionListener) context;
		}
		catch(ClassCastException e)
		{
			listener = null;
		}
	}

	/**
	 * Requires titleView, so it must run after setupViews. A null listener keeps the current one.
	 * The listener is notified with the given state even when it hasn't changed.
	 */
	public void configure(final String title, boolean selected, SelectionListener listener)
	{
		titleView.setText(title);
		this.selected = selected;
		if(listener != null)
			this.listener = listener;
		updateIndicator();
	}

	public void updateIndicator()
	{
		// Before the views exist, the method returns without notifying the listener.
		if(indicatorView == null)
			return;
		indicatorView.setSelected(selected);
		if(listener != null)
			listener.onSelectionChanged(listenerId, selected);
	}
}
