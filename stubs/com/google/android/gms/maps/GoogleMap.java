/*
 * STAND-IN for the Google Maps SDK's GoogleMap (the served library loads its renderer from the
 * Play services app, which cannot run here). It holds what the app gives it: markers, lines, the
 * camera, the UI settings and the listeners. Camera moves are worked out for real on the map
 * view's size; a snapshot is a bitmap of that size with the visible lines and markers drawn where
 * the camera puts them. Answers to the app (map loaded, snapshot, end of an animation) come
 * through the main looper, as the library's do.
 */
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    /** Length of an animateCamera without a duration, in milliseconds. */
    static final int DEFAULT_ANIMATION_MS = 300;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private int nextId;
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), CameraUpdate.MIN_ZOOM);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private InfoWindowAdapter infoWindowAdapter;
    private CancelableCallback runningAnimation;
    private Runnable animationEnd;

    /** Made by MapView, whose size and density the camera moves use. */
    GoogleMap(View view) {
        this.view = view;
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextId++, options, this::infoWindowFor, markers::remove);
        markers.add(marker);
        return marker;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline("pl" + nextId++, options, polylines::remove);
        polylines.add(polyline);
        return polyline;
    }

    /** Removes every marker and line. */
    public final void clear() {
        for (Marker marker : new ArrayList<>(markers)) {
            marker.hideInfoWindow();
        }
        markers.clear();
        polylines.clear();
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final void moveCamera(CameraUpdate update) {
        stopAnimation();
        startMove(update);
    }

    public final void animateCamera(CameraUpdate update) {
        animateCamera(update, DEFAULT_ANIMATION_MS, null);
    }

    public final void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, DEFAULT_ANIMATION_MS, callback);
    }

    /**
     * The camera takes its new place at once; the callback hears onFinish when the animation's
     * time is up, or onCancel when another move or stopAnimation comes first.
     */
    public final void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        if (durationMs <= 0) {
            throw new IllegalArgumentException("durationMs must be positive");
        }
        stopAnimation();
        startMove(update);
        if (callback != null) {
            runningAnimation = callback;
            animationEnd = () -> {
                runningAnimation = null;
                animationEnd = null;
                callback.onFinish();
            };
            handler.postDelayed(animationEnd, durationMs);
        }
    }

    public final void stopAnimation() {
        CancelableCallback cancelled = runningAnimation;
        if (cancelled != null) {
            handler.removeCallbacks(animationEnd);
            runningAnimation = null;
            animationEnd = null;
            cancelled.onCancel();
        }
    }

    private void startMove(CameraUpdate update) {
        if (cameraMoveStartedListener != null) {
            cameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        }
        camera = update.move.apply(camera, view.getWidth(), view.getHeight(), density());
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final int getMapType() {
        return mapType;
    }

    public final void setMapType(int type) {
        mapType = type;
    }

    public final boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public final void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public final void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** The stand-in has no tiles to fetch, so the map counts as loaded as soon as it is asked. */
    public final void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback != null) {
            handler.post(callback::onMapLoaded);
        }
    }

    /** The map as it now stands, at the view's size; null while the view has no size. */
    public final void snapshot(final SnapshotReadyCallback callback) {
        final Bitmap bitmap = draw();
        handler.post(() -> callback.onSnapshotReady(bitmap));
    }

    private View infoWindowFor(Marker marker) {
        if (infoWindowAdapter == null) {
            return null;
        }
        View window = infoWindowAdapter.getInfoWindow(marker);
        return window != null ? window : infoWindowAdapter.getInfoContents(marker);
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    /** Where the point falls on the view, in pixels from its top left corner. */
    private PointF toScreen(LatLng point, int width, int height) {
        double world = CameraUpdate.worldPx(camera.zoom, density());
        double dx = CameraUpdate.worldX(point.longitude) - CameraUpdate.worldX(camera.target.longitude);
        // The shorter way round the world.
        if (dx > 0.5) {
            dx -= 1;
        } else if (dx < -0.5) {
            dx += 1;
        }
        double dy = CameraUpdate.worldY(point.latitude) - CameraUpdate.worldY(camera.target.latitude);
        return new PointF((float) (width / 2.0 + dx * world), (float) (height / 2.0 + dy * world));
    }

    private Bitmap draw() {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Land colour, or plain grey for a map without a base layer.
        canvas.drawColor(mapType == MAP_TYPE_NONE ? 0xffdddddd : 0xfff2efe9);
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setStyle(Paint.Style.STROKE);
        for (Polyline polyline : polylines) {
            if (!polyline.isVisible() || polyline.getPoints().isEmpty()) {
                continue;
            }
            line.setColor(polyline.getColor());
            line.setStrokeWidth(polyline.getWidth());
            Path path = new Path();
            boolean first = true;
            for (LatLng point : polyline.getPoints()) {
                PointF p = toScreen(point, width, height);
                if (first) {
                    path.moveTo(p.x, p.y);
                    first = false;
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            canvas.drawPath(path, line);
        }
        Paint pin = new Paint(Paint.ANTI_ALIAS_FLAG);
        pin.setColor(0xffea4335);
        float radius = 8 * density();
        for (Marker marker : markers) {
            if (!marker.isVisible()) {
                continue;
            }
            PointF p = toScreen(marker.getPosition(), width, height);
            Bitmap icon = iconOf(marker);
            if (icon != null) {
                // The icon's bottom centre sits on the position, like a pin.
                canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
            } else {
                canvas.drawCircle(p.x, p.y - radius, radius, pin);
            }
        }
        return bitmap;
    }

    private Bitmap iconOf(Marker marker) {
        if (marker.getIcon() == null) {
            return null;
        }
        Bitmap bitmap = marker.getIcon().getBitmap();
        if (bitmap == null && marker.getIcon().getResourceId() != 0) {
            // Vector drawables do not decode; they are drawn as the plain pin.
            bitmap = BitmapFactory.decodeResource(view.getResources(), marker.getIcon().getResourceId());
        }
        return bitmap;
    }
}
