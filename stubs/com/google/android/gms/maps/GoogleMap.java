// Stand-in for Google Maps' GoogleMap (the maps service cannot be had here): keeps its markers,
// polygons, polylines, camera and map type for its MapView to draw without map tiles. The
// projection is linear: at zoom z a degree of latitude or longitude is 256 * 2^z / 360 dp. With
// the my-location layer on, the device's last known location (from android.location.LocationManager)
// is drawn, and the my-location button moves the camera to it at zoom 17 (a few hundred metres
// across the view) or closer.
package com.google.android.gms.maps;

import android.graphics.PointF;
import android.location.Location;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final float MIN_ZOOM = 0;
    private static final float MAX_ZOOM = 21;
    private static final float MY_LOCATION_ZOOM = 17;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<>();
    final List<Polygon> polygons = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private LatLng target = new LatLng(0, 0);
    private float zoom = MIN_ZOOM;
    private OnMapClickListener onMapClickListener;
    OnMapLoadedCallback onMapLoadedCallback;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds == null) {
            target = update.target;
            zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
        } else {
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occurred for the map view.");
            }
            LatLngBounds bounds = update.bounds;
            target = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                    (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
            // Degrees per pixel needed to fit both spans inside the padded view.
            double degreesPerPixel = Math.max(
                    (bounds.northeast.longitude - bounds.southwest.longitude) / Math.max(1, view.getWidth() - 2 * update.padding),
                    (bounds.northeast.latitude - bounds.southwest.latitude) / Math.max(1, view.getHeight() - 2 * update.padding));
            zoom = degreesPerPixel == 0 ? MAX_ZOOM : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM,
                    (float) (Math.log(360 / (256 * density() * degreesPerPixel)) / Math.log(2))));
        }
        view.invalidate();
    }

    /** Moves at once; the callback, if any, hears that the move finished. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, view);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        polygons.add(polygon);
        view.invalidate();
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    /** Removes all markers, polygons and polylines. */
    public void clear() {
        markers.clear();
        polygons.clear();
        polylines.clear();
        view.invalidate();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    /** The callback is called once the map view has been drawn. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
        view.invalidate();
    }

    /** The device's last known location while the my-location layer is on; null when off or unknown. */
    Location myLocation() {
        if (!myLocationEnabled) {
            return null;
        }
        return LocationServices.getLastLocation(view.getContext());
    }

    boolean myLocationButtonShown() {
        return myLocationEnabled && uiSettings.myLocationButtonEnabled;
    }

    /** The my-location button: the camera goes to the device's location, if known. */
    void myLocationButtonClick() {
        Location location = myLocation();
        if (location != null) {
            moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), Math.max(zoom, MY_LOCATION_ZOOM)));
        }
    }

    void click(float x, float y) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(fromScreenLocation(x, y));
        }
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    private double pixelsPerDegree() {
        return 256 * density() * Math.pow(2, zoom) / 360;
    }

    PointF toScreenLocation(LatLng point) {
        return new PointF((float) (view.getWidth() / 2f + (point.longitude - target.longitude) * pixelsPerDegree()),
                (float) (view.getHeight() / 2f - (point.latitude - target.latitude) * pixelsPerDegree()));
    }

    LatLng fromScreenLocation(float x, float y) {
        return new LatLng(target.latitude - (y - view.getHeight() / 2f) / pixelsPerDegree(),
                target.longitude + (x - view.getWidth() / 2f) / pixelsPerDegree());
    }
}
