// Stand-in for Google Maps' Polygon: a polygon on the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A snapshot of the options; unlike Google Maps' Polygon, it has no setters and no remove().
 */
public final class Polygon {

    private final List<LatLng> points;
    private final int strokeColor;
    private final int fillColor;
    private final float strokeWidth;

    public Polygon(PolygonOptions options) {
        points = new ArrayList<>(options.points);
        strokeColor = options.strokeColor;
        fillColor = options.fillColor;
        strokeWidth = options.strokeWidth;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
