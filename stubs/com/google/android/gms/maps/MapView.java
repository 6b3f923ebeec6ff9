// Stand-in for Google Maps' MapView (the maps service cannot be had here): draws its GoogleMap's
// polygons, polylines and markers on a plain background, without map tiles, and turns a tap into
// a map click at the tapped LatLng.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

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
        paint.setColor(Color.RED);
        for (Marker marker : map.markers) {
            PointF point = map.toScreenLocation(marker.getPosition());
            canvas.drawCircle(point.x, point.y, 6 * getResources().getDisplayMetrics().density, paint);
        }
        if (map.onMapLoadedCallback != null) {
            final GoogleMap.OnMapLoadedCallback callback = map.onMapLoadedCallback;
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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.hypot(event.getX() - downX, event.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    performClick();
                    map.click(event.getX(), event.getY());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
