/*
 * A row with a text and an on/off image button whose selected state holds the toggle value.
 * newInstance stores the click id, text and initial state in the arguments, and setupViews reads
 * them back. Each tap flips the selection, restyles the button and reports the click id and new
 * state to the hosting activity when it implements FlagListener.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.core.FlagListener;
import app.core.TypefaceCache;
import app.service.ServiceFactory;
import app.service.ThemeManager;
import com.aware360.iDriveAware.R;

public class ToggleRowFragment extends BaseFragment
{
    public FlagListener listener;
    public ImageButton toggleButton;
    public TextView textView;

    public ToggleRowFragment()
    {
        // Required empty public constructor
    }

    /**
     * The click id lets one FlagListener tell several rows apart.
     */
    public static ToggleRowFragment newInstance(int clickId, String text, boolean checked)
    {
        ToggleRowFragment fragment = new ToggleRowFragment();
        Bundle args = new Bundle();
        args.putInt("keyClickId", clickId);
        args.putString("keyMainText", text);
        args.putBoolean("keyToggleChecked", checked);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setupViews(ServiceFactory serviceFactory, View root)
    {
        ThemeManager themeManager = getThemeService();

        Typeface regularTypeface = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");

        textView = (TextView)root.findViewById(R.id.text_row_text);
        textView.setText(getArguments().getString("keyMainText"));
        textView.setTypeface(regularTypeface);

        toggleButton = (ImageButton)root.findViewById(R.id.on_off_toggle_button);
        toggleButton.setSelected(getArguments().getBoolean("keyToggleChecked"));
        themeManager.styleToggleButton(toggleButton);

        final int clickId = getArguments().getInt("keyClickId");
        toggleButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The new state comes from the button's current selected flag, so changes made by
                // setToggled between taps are kept.
                boolean selected = !toggleButton.isSelected();
                toggleButton.setSelected(selected);
                themeManager.styleToggleButton(toggleButton);

                if (listener != null)
                    listener.onFlagChanged(clickId, selected);
            }
        });
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            listener = (FlagListener)context;
        }
        catch (ClassCastException e)
        {
            listener = null;
        }
    }

    /**
     * Looks the button up again in the current view, so the view must exist. It restyles the
     * button but does not notify the listener.
     */
    public void setToggled(boolean isToggled)
    {
        toggleButton = (ImageButton)getView().findViewById(R.id.on_off_toggle_button);
        toggleButton.setSelected(isToggled);
        getThemeService().styleToggleButton(toggleButton);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.tt_fragment_text_with_toggle_button_row;
    }

    /**
     * Needs setupViews to have run, so that textView is assigned.
     */
    public void setMainText(String text)
    {
        textView.setText(text);
    }
}
