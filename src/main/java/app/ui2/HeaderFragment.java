/*
 * Builds a header bar with a title, an optional left button and an optional right button, all
 * configured from the bundle written by newInstance. setupViews looks up the views, posts helpers
 * that adjust their touch areas, applies the font and background, and tints the button icons: gray
 * while pressed, white otherwise. When no left button is configured and the bluetooth.tile.enable
 * meta-data flag is set, the left slot becomes a Bluetooth LE status icon. That icon depends on a
 * broadcast receiver registered in setupViews and unregistered in onDestroy. setRightButton can be
 * called again later to change the right button.
 */
package app.ui2;

import broadcast.BroadcastHelper;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.core.AppMetaData;
import app.core.ClickHelper;
import app.core.DrawableTint;
import app.core.TypefaceCache;
import app.service.ServiceFactory;
import app.service.ThemeManager;
import app.ui.BaseFragmentActivity;

import com.aware360.iDriveAware.R;

public class HeaderFragment extends BaseFragment {
    /**
     * Non-null only when the Bluetooth tile path in setupViews registered it. onDestroy uses that
     * to decide whether to unregister.
     */
    public BleStateReceiver bluetoothReceiver;
    public TextView headerText;
    public FrameLayout headerTextLayout;
    public RelativeLayout headerLayout;
    public RelativeLayout leftButtonFrame;
    public ImageButton leftImageButton;
    public RelativeLayout rightButtonFrame;
    public ImageButton rightImageButton;

    @Override
    public final int getLayoutId() {
        return R.layout.tt_fragment_header;
    }

    /**
     * Always stores 0 as the left drawable, so an instance made here gets its left button only
     * from the back arrow or the Bluetooth tile. A null title is stored as an empty string.
     */
    public static HeaderFragment newInstance(String stringHeaderText, boolean keyHasBackButton, int layoutIdDrawableRightImageButton) {
        HeaderFragment fragment = new HeaderFragment();
        Bundle args = new Bundle();

        if (stringHeaderText == null) {
            stringHeaderText = "";
        }
        args.putString("keyStringHeaderText", stringHeaderText);
        args.putBoolean("keyHasBackButton", keyHasBackButton);
        args.putInt("keyDrawableLeftImageButton", 0);
        args.putInt("keyDrawableRightImageButton", layoutIdDrawableRightImageButton);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void setupViews(ServiceFactory serviceFactory, View view) {
        getThemeService();
        this.headerText = (TextView) view.findViewById(R.id.header_text);
        this.headerTextLayout = (FrameLayout) view.findViewById(R.id.header_text_layout);
        this.headerLayout = (RelativeLayout) view.findViewById(R.id.header);
        this.leftButtonFrame = (RelativeLayout) view.findViewById(R.id.header_left_button_frame);
        this.leftImageButton = (ImageButton) view.findViewById(R.id.header_left_image_button);
        this.rightButtonFrame = (RelativeLayout) view.findViewById(R.id.header_right_button_frame);
        this.rightImageButton = (ImageButton) view.findViewById(R.id.header_right_image_button);

        TextViewTouchArea textTouchArea = new TextViewTouchArea(this.headerTextLayout, this.headerText);
        // Posted rather than run now, so the touch-area helpers run on a later pass of the UI
        // thread, after the new views have been attached.
        this.headerTextLayout.post(textTouchArea);

        ImageButtonTouchArea leftButtonTouchArea = new ImageButtonTouchArea(this.leftButtonFrame, this.leftImageButton);
        this.leftButtonFrame.post(leftButtonTouchArea);

        ImageButtonTouchArea rightButtonTouchArea = new ImageButtonTouchArea(this.rightButtonFrame, this.rightImageButton);
        this.rightButtonFrame.post(rightButtonTouchArea);

        String headerTextValue = getArguments().getString("keyStringHeaderText");
        boolean hasBackButton = getArguments().getBoolean("keyHasBackButton");
        int leftButtonDrawableId = getArguments().getInt("keyDrawableLeftImageButton");
        int rightButtonDrawableId = getArguments().getInt("keyDrawableRightImageButton");

        Typeface typeface = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Light.ttf");
        this.headerText.setTypeface(typeface);
        // Goes through setHeaderText, which is safe here because headerText was assigned above.
        setHeaderText(headerTextValue);

        this.headerLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(requireContext(), R.drawable.header_background));

        int clearColor = androidx.core.content.ContextCompat.getColor(requireContext(), R.color.clear);
        this.leftButtonFrame.setBackgroundColor(clearColor);
        this.leftImageButton.setBackgroundColor(clearColor);
        this.rightButtonFrame.setBackgroundColor(clearColor);
        // The clear color is applied to both the frames and the image buttons, so only the tinted
        // icons are visible on the header background.
        this.rightImageButton.setBackgroundColor(clearColor);

        Context context = getContext();
        // When no context is available, the whole left-slot setup, including the Bluetooth tile,
        // is skipped. setRightButton then returns early for the same reason.
        if (context != null) {
            this.leftButtonFrame.setVisibility(View.VISIBLE);
            if (hasBackButton) {
                ThemeManager themeService = getThemeService();
                Drawable backArrowDrawable = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_arrow_back_black);
                // The first matching state wins. The pressed entry must come before the empty
                // catch-all array, which matches every state, or the icon would never turn gray.
                int[][] states = new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[0]
                };
                int[] colors = new int[]{themeService.grayColor, themeService.whiteColor};
                ColorStateList colorStateList = new ColorStateList(states, colors);
                Drawable tintedBackArrow = DrawableTint.tintList(backArrowDrawable, colorStateList);
                this.leftImageButton.setImageDrawable(tintedBackArrow);
            } else if (leftButtonDrawableId != 0) {
                ThemeManager themeService2 = getThemeService();
                Drawable leftButtonDrawable = androidx.core.content.ContextCompat.getDrawable(context, leftButtonDrawableId);
                int[][] states2 = new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[0]
                };
                int[] colors2 = new int[]{themeService2.grayColor, themeService2.whiteColor};
                ColorStateList colorStateList2 = new ColorStateList(states2, colors2);
                Drawable tintedLeftButtonDrawable = DrawableTint.tintList(leftButtonDrawable, colorStateList2);
                this.leftImageButton.setImageDrawable(tintedLeftButtonDrawable);
            } else {
                // INVISIBLE rather than GONE keeps the slot's space, so the title stays in the
                // same place whether or not a left button exists.
                this.leftButtonFrame.setVisibility(View.INVISIBLE);
            }
            // The click handler is attached only when a back arrow or custom icon is showing. A
            // hidden frame gets none here.
            if (this.leftButtonFrame.getVisibility() == View.VISIBLE) {
                ClickHelper.setClickListener(this.leftButtonFrame, new FragmentActivityClickListener(this));
            }
            // With no left button, the left slot shows the Bluetooth LE state when the tile is enabled
            if (this.leftButtonFrame.getVisibility() != View.VISIBLE && AppMetaData.getBooleanMetaData(getContext(), "bluetooth.tile.enable", false)) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    Drawable bluetoothOffDrawable = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.btle_off);
                    // Starts with the off icon. The actual state comes later from
                    // BleStateReceiver, which is answering the request broadcast sent below.
                    this.leftImageButton.setImageDrawable(bluetoothOffDrawable);
                    this.leftButtonFrame.setVisibility(View.VISIBLE);

                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("com.talvolia.broadcast.BROADCAST_VEDAS_BT_LE_STATE_CONNECTED");
                    intentFilter.addAction("com.talvolia.broadcast.BROADCAST_VEDAS_BT_LE_STATE_DISCONNECTED");
                    bluetoothReceiver = new BleStateReceiver(this);
                    BroadcastHelper broadcastHelperInstance = BroadcastHelper.getInstance(activity);
                    broadcastHelperInstance.registerReceiver(bluetoothReceiver, intentFilter);
                    Intent intent = new Intent("com.talvolia.broadcast.BROADCAST_VEDAS_BT_LE_STATE_REQUEST");
                    // Sent after the receiver is registered so that the reply to this state
                    // request can be delivered to it.
                    broadcastHelperInstance.sendBroadcast(intent);
                    ClickHelper.setClickListener(this.leftButtonFrame, new BluetoothScanClickListener(broadcastHelperInstance));
                }
            }
        }
        setRightButton(rightButtonDrawableId);
    }

    @Override
    public final void onDestroy() {
        // Unregisters only when setupViews actually registered the receiver and an activity is
        // available to reach the BroadcastHelper.
        if (!(getActivity() == null || this.bluetoothReceiver == null)) {
            BroadcastHelper.getInstance(getActivity()).unregisterReceiver(this.bluetoothReceiver);
        }
        super.onDestroy();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Calls made before setupViews has found the view are silently ignored.
     */
    public final void setHeaderText(String text) {
        TextView textView = this.headerText;
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * Returns without changes while detached. A non-zero id shows a tinted icon whose click calls
     * onDataReady on a BaseFragmentActivity host, and 0 hides the slot but keeps its space. Each
     * call with a non-zero id replaces the previous click listener.
     */
    public final void setRightButton(int drawableId) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (drawableId != 0) {
            ThemeManager themeService = getThemeService();
            this.rightButtonFrame.setVisibility(View.VISIBLE);
            Drawable drawable = androidx.core.content.ContextCompat.getDrawable(context, drawableId);

            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_pressed},
                    new int[0]
            };

            int[] colors = new int[]{themeService.grayColor, themeService.whiteColor};
            ColorStateList colorStateList = new ColorStateList(states, colors);

            Drawable tintedDrawable = DrawableTint.tintList(drawable, colorStateList);
            this.rightImageButton.setImageDrawable(tintedDrawable);

            ClickHelper.setClickListener(this.rightButtonFrame, new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (HeaderFragment.this.getActivity() instanceof BaseFragmentActivity) {
                        ((BaseFragmentActivity) HeaderFragment.this.getActivity()).onDataReady();
                    }
                }
            });
        } else {
            this.rightButtonFrame.setVisibility(View.INVISIBLE);
        }
    }
}
