/*
 * Shows one row with main text, an optional icon on the left or right, optional support text and
 * an optional arrow, all configured from arguments written by newInstance. setupViews reads those
 * arguments, picks the icon view, loads the icon from a drawable resource or, when iconUseUrl is
 * set, downloads it through a task on the shared executor, and wires row taps to the host
 * SelectionListener obtained in onAttach. A negative click key makes the row plain white and not
 * clickable.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aware360.iDriveAware.R;
import app.core.Executors;
import app.core.SelectionListener;
import app.core.TypefaceCache;
import app.image.BitmapCallback;
import app.image.ImageDownloadTask;
import app.image.ImageLoaderFactory;
import app.image.ImageRequest;
import compat.DrawableLoader;
import app.service.ServiceFactory;
import app.ui.BaseFragmentActivity;

public class TextRowFragment extends BaseFragment {
    /**
     * Set in onAttach to the host when it implements SelectionListener, otherwise null; row taps
     * report their click key to it.
     */
    public SelectionListener listener;

    public TextRowFragment() {
        listener = null;
    }

    /**
     * Puts every setting into the arguments bundle so setupViews can rebuild the row from them;
     * regular weight, a black main color and iconUseUrl false with an empty iconUrl are fixed
     * here, so rows made by these factories always take the resource icon path.
     */
    public static TextRowFragment newInstance(int key_click_id, String text_main, int image_id, int image_height_id,
                                              int image_width_id, String text_support, int text_support_color_id, boolean has_arrow, boolean icon_left) {
        TextRowFragment fragment = new TextRowFragment();

        Bundle args = new Bundle();
        args.putInt("keyClickId", key_click_id);
        args.putString("textMain", text_main);
        args.putBoolean("showInBold", false);
        args.putInt("textMainColorId", R.color.black);
        args.putInt("iconDrawableId", image_id);
        args.putBoolean("iconDrawableLeft", icon_left);
        args.putInt("imageHeightId", image_height_id);
        args.putInt("imageWidthId", image_width_id);
        args.putString("textSupport", text_support);
        args.putInt("textSupportColorId", text_support_color_id);
        args.putBoolean("hasArrow", has_arrow);
        args.putBoolean("iconUseUrl", false);
        args.putString("iconUrl", "");
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * An image id of 0 and empty support text make setupViews hide the icon and the support text,
     * leaving a left-side text row with the arrow chosen by the caller.
     */
    public static TextRowFragment newSimpleInstance(int key_click_id, String text_main, boolean has_arrow) {
        return newInstance(key_click_id, text_main, 0, R.dimen.view_size_15_dip, R.dimen.view_size_15_dip,
                "", 0, has_arrow, true);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_text_row;
    }

    @Override
    public final void setupViews(final ServiceFactory provider, View rootView) {
        final Typeface curr_regular = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        final Typeface curr_black = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Bold.ttf");
        String text_main = getArguments().getString("textMain");
        int text_main_color_id = getArguments().getInt("textMainColorId");
        boolean icon_use_url = getArguments().getBoolean("iconUseUrl");
        boolean show_bold = getArguments().getBoolean("showInBold");
        String icon_url = getArguments().getString("iconUrl");
        final int image_id = getArguments().getInt("iconDrawableId");
        final int image_height_id = getArguments().getInt("imageHeightId");
        final int image_width_id = getArguments().getInt("imageWidthId");
        boolean icon_left = getArguments().getBoolean("iconDrawableLeft");
        String text_support = getArguments().getString("textSupport");
        int text_support_color_id = getArguments().getInt("textSupportColorId");
        boolean has_arrow = getArguments().getBoolean("hasArrow");

        final ImageView image_left = (ImageView) rootView.findViewById(R.id.text_row_image);
        final ImageView image_right = (ImageView) rootView.findViewById(R.id.text_row_image_right);

        // The chosen side becomes the icon target; an unused left view is INVISIBLE and keeps its
        // space, while an unused right view is GONE.
        ImageView image = image_left;
        if (icon_left) {
            image_left.setVisibility(View.VISIBLE);
            image_right.setVisibility(View.GONE);
        } else {
            image_left.setVisibility(View.INVISIBLE);
            image_right.setVisibility(View.VISIBLE);
            image = image_right;
        }

        // -----
        // Image
        if (icon_use_url) {
            final ImageView target = image;
            BitmapCallback callback = new BitmapCallback() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    // Shows the downloaded bitmap and sizes the view from the given dimension
                    // resources; getDimension returns pixels as a float, which the cast truncates,
                    // so 22.5 becomes 22.
                    target.setVisibility(View.VISIBLE);
                    target.setImageBitmap(bitmap);
                    target.getLayoutParams().height = (int) getResources().getDimension(image_height_id);
                    target.getLayoutParams().width = (int) getResources().getDimension(image_width_id);
                    target.requestLayout();
                }

                // A failed download leaves the icon view as the side selection above left it.
                @Override
                public void onError() {
                    // Do nothing.
                }
            };
            final BaseFragmentActivity activity;
            // The activity is cast and stored inside the same expression that builds the request,
            // and the download task is queued only when that activity is not null.
            final ImageRequest request = new ImageRequest(ImageLoaderFactory.getLoader(getActivity()), callback,
                    activity = (BaseFragmentActivity) getActivity());
            if (activity != null) {
                Executors.execute(new ImageDownloadTask(request, icon_url));
            }
        } else if (image_id == 0) {
            // With no URL and no drawable id the icon view is hidden but still takes its space.
            image.setVisibility(View.INVISIBLE);
        } else {
            // The drawable is loaded through DrawableLoader and the view is resized the same way
            // as a downloaded bitmap.
            image.setImageDrawable(DrawableLoader.getDrawable(requireContext(), image_id));
            image.getLayoutParams().height = (int) getResources().getDimension(image_height_id);
            image.getLayoutParams().width = (int) getResources().getDimension(image_width_id);
            image.requestLayout();
        }

        // -----
        // text
        final TextView text_view = (TextView) rootView.findViewById(R.id.text_row_text_main);
        // showInBold selects the Lato-Bold face, otherwise Lato-Regular, both taken from
        // TypefaceCache.
        if (show_bold) {
            text_view.setTypeface(curr_black);
        } else {
            text_view.setTypeface(curr_regular);
        }
        text_view.setText(text_main);
        text_view.setTextColor(DrawableLoader.getColor(requireContext(), text_main_color_id));

        // -----
        // text support
        TextView text_support_view = (TextView) rootView.findViewById(R.id.text_row_text_support);

        // Null or empty support text hides its view; the support typeface and color are applied
        // only when there is text.
        if ((text_support == null) || (text_support.equals(""))) {
            text_support_view.setVisibility(View.INVISIBLE);
        } else {
            text_support_view.setTypeface(curr_regular);
            text_support_view.setText(text_support);
            text_support_view.setTextColor(DrawableLoader.getColor(requireContext(), text_support_color_id));
        }

        // -----
        // arrow
        ImageView text_row_arrow = (ImageView) rootView.findViewById(R.id.text_row_arrow);
        // The arrow is only hidden when not wanted; otherwise it keeps the layout's own
        // visibility.
        if (!has_arrow) {
            text_row_arrow.setVisibility(View.INVISIBLE);
        }

        // -----
        // click
        final int key_click_id = getArguments().getInt("keyClickId");
        // A negative key turns the row into a non-clickable white row with no click listener;
        // otherwise a listener is attached only when a SelectionListener is already known at
        // setup.
        if (key_click_id < 0) {
            RelativeLayout text_row_holder = (RelativeLayout) rootView.findViewById(R.id.text_row);
            text_row_holder.setBackgroundColor(DrawableLoader.getColor(requireContext(), R.color.white));
            text_row_holder.setClickable(false);
        } else if (listener != null) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The field is read again at tap time, and a null value skips the callback.
                    SelectionListener current = listener;
                    if (current != null) {
                        current.onSelected(key_click_id);
                    }
                }
            });
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that is not a SelectionListener leaves the listener null, so setupViews
            // attaches no click handling.
            listener = (SelectionListener) context;
        } catch (ClassCastException e) {
            listener = null;
        }
    }
}
