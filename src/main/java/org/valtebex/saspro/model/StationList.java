/*
 * Holds one station entry, not a collection: an id, a description, a distance, a list index and
 * the Weather station it stands for.
 */
package org.valtebex.saspro.model;

public class StationList {
    String stationId;
    String description;
    /**
     * Stored as given; nothing here computes it from the station's coordinates, and it is null
     * until set.
     */
    Double distance;
    Integer index;
    Weather station;

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public Weather getStation() {
        return station;
    }

    public void setStation(Weather station) {
        this.station = station;
    }
}
