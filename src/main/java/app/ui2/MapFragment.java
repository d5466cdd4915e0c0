/*
 * A SupportMapFragment that lays a transparent, full-size overlay over the map view. On each press
 * the overlay asks the host's list view not to intercept touches, and on release it allows
 * interception again. Every event is then passed on to the map unchanged, so dragging the map
 * doesn't scroll the enclosing list.
 */
package app.ui2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import compat.DrawableLoader;
import com.google.android.gms.maps.SupportMapFragment;

public class MapFragment extends SupportMapFragment
{
    /**
     * Must be a MapParentHolder whose adapter has a listView before the first touch, because the
     * overlay casts it on every press and release.
     */
    public MapHost host;

    public MapFragment()
    {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // keep the parent from intercepting drags on the map
        ((ViewGroup)view).addView(new MapTouchOverlay(getActivity()), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    public final class MapTouchOverlay extends FrameLayout
    {
        public MapTouchOverlay(Context context)
        {
            super(context);
            setBackgroundColor(DrawableLoader.getColor(getContext(), android.R.color.transparent));
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent e)
        {
            switch (e.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    ((MapParentHolder)host).adapter.listView.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    ((MapParentHolder)host).adapter.listView.requestDisallowInterceptTouchEvent(false);
                    break;
            }
            // Returning the superclass result keeps the map's own gestures working; the overlay
            // only changes the parent's interception.
            return super.dispatchTouchEvent(e);
        }
    }

    public interface MapHost
    {
    }
}
