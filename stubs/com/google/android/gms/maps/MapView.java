// Stand-in for Google Maps' MapView (the maps service cannot be had here): draws its GoogleMap's
// polygons, polylines and markers on a plain background, without map tiles, and turns a tap into
// a map click at the tapped LatLng. With the my-location layer on it draws the device's location
// as a blue dot and, when wanted, the my-location button at its top right, which a tap presses.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.Location;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

/**
 * Repaints everything from its GoogleMap on each draw, in the order polygons, polylines, location
 * dot, markers and button, so later items cover earlier ones.
 */
public class MapView extends View {

    final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX;
    private float downY;

    public MapView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(map.mapType == GoogleMap.MAP_TYPE_HYBRID ? Color.rgb(52, 72, 48) : Color.rgb(236, 232, 222));
        for (Polygon polygon : map.polygons) {
            Path path = path(polygon.getPoints(), true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(polygon.getFillColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(polygon.getStrokeColor());
            paint.setStrokeWidth(polygon.getStrokeWidth());
            canvas.drawPath(path, paint);
        }
        for (Polyline polyline : map.polylines) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(polyline.getColor());
            paint.setStrokeWidth(polyline.getWidth());
            canvas.drawPath(path(polyline.getPoints(), false), paint);
        }
        paint.setStyle(Paint.Style.FILL);
        float dp = getResources().getDisplayMetrics().density;
        Location location = map.myLocation();
        if (location != null) {
            PointF point = map.toScreenLocation(new LatLng(location.getLatitude(), location.getLongitude()));
            paint.setColor(Color.WHITE);
            canvas.drawCircle(point.x, point.y, 9 * dp, paint);
            paint.setColor(Color.rgb(66, 133, 244));
            canvas.drawCircle(point.x, point.y, 7 * dp, paint);
        }
        // Markers are plain red dots of 6 dp radius, not Google Maps' pin icons, and tapping one
        // shows no info window.
        paint.setColor(Color.RED);
        for (Marker marker : map.markers) {
            PointF point = map.toScreenLocation(marker.getPosition());
            canvas.drawCircle(point.x, point.y, 6 * dp, paint);
        }
        RectF button = myLocationButton();
        if (button != null) {
            paint.setColor(Color.argb(235, 255, 255, 255));
            canvas.drawRoundRect(button, 2 * dp, 2 * dp, paint);
            // a crosshair: a ring with four ticks and a centre dot
            paint.setColor(Color.rgb(102, 102, 102));
            canvas.drawCircle(button.centerX(), button.centerY(), 2.5f * dp, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * dp);
            canvas.drawCircle(button.centerX(), button.centerY(), 7 * dp, paint);
            for (int i = -1; i <= 1; i += 2) {
                canvas.drawLine(button.centerX() + i * 6 * dp, button.centerY(), button.centerX() + i * 11 * dp, button.centerY(), paint);
                canvas.drawLine(button.centerX(), button.centerY() + i * 6 * dp, button.centerX(), button.centerY() + i * 11 * dp, paint);
            }
        }
        if (map.onMapLoadedCallback != null) {
            final GoogleMap.OnMapLoadedCallback callback = map.onMapLoadedCallback;
            // The callback is cleared before posting, so it runs once, after the first draw that
            // follows setOnMapLoadedCallback, rather than when tiles finish loading as in Google
            // Maps.
            map.onMapLoadedCallback = null;
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    private Path path(List<LatLng> points, boolean closed) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            PointF point = map.toScreenLocation(points.get(i));
            if (i == 0) {
                path.moveTo(point.x, point.y);
            } else {
                path.lineTo(point.x, point.y);
            }
        }
        if (closed) {
            path.close();
        }
        return path;
    }

    /** Where the my-location button is, 40 dp square at the top right; null when it is not shown. */
    RectF myLocationButton() {
        float dp = getResources().getDisplayMetrics().density;
        return map.myLocationButtonShown() ? new RectF(getWidth() - 52 * dp, 12 * dp, getWidth() - 12 * dp, 52 * dp) : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // Only a tap, meaning down and up within the touch slop, does anything; unlike
                // Google Maps' MapView, drags neither pan nor zoom the camera.
                if (Math.hypot(event.getX() - downX, event.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    performClick();
                    RectF button = myLocationButton();
                    if (button != null && button.contains(event.getX(), event.getY())) {
                        map.myLocationButtonClick();
                    } else {
                        map.click(event.getX(), event.getY());
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
