/*
 * Describes a map marker: a LatLng position with a title and subtitle given at construction, and
 * an optional index.
 */
package org.valtebex.saspro.model;

import com.google.android.gms.maps.model.LatLng;

public class MapAnnotation {
    LatLng coordinate;
    String title;
    String subtitle;
    /**
     * Null until setIndex is called, because the constructor leaves it unset.
     */
    Integer index;

    public MapAnnotation(LatLng coordinate, String title, String subtitle) {
        this.coordinate = coordinate;
        this.title = title;
        this.subtitle = subtitle;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }
}
