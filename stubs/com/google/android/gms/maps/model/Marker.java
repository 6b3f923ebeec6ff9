// Stand-in for Google Maps' Marker: a marker on the stand-in GoogleMap; remove() takes it off the map.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.List;

public final class Marker {

    private final LatLng position;
    private final List<Marker> mapMarkers;
    private final View mapView;

    /** Made by GoogleMap.addMarker: mapMarkers is the map's marker list, mapView the view that draws it. */
    public Marker(MarkerOptions options, List<Marker> mapMarkers, View mapView) {
        this.position = options.getPosition();
        this.mapMarkers = mapMarkers;
        this.mapView = mapView;
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        mapMarkers.remove(this);
        mapView.invalidate();
    }
}
