/*
 * Data for one field, held both as stored data and as a map marker. The stored data covers id,
 * name, area, soil type, station, seasons, users and admin info, and the marker holds a LatLng
 * coordinate, title and subtitle. The three-argument constructor fills only the marker part, and
 * the no-argument one fills nothing. All values are boxed or object types, so any can be null, and
 * the accessors store and return the given references without copying.
 */
package org.valtebex.saspro.model;

import com.google.android.gms.maps.model.LatLng;
import java.util.ArrayList;

public class Field {
    /**
     * A plain Integer rather than a reference to an ActionGroup object.
     */
    Integer actionGroup;
    /**
     * Null unless the current user is listed with an admin value.
     */
    Boolean admin;
    User fieldAdmin;
    Double area;
    /**
     * The location is kept twice, as this LatLng and as the latitude and longitude Doubles. None
     * of the setters keeps the two in step.
     */
    LatLng coordinate;
    String fieldId;
    ArrayList<FieldSeason> fieldSeasons;
    Integer index;
    Double latitude;
    Double longitude;
    String name;
    /**
     * Point data as nested Double lists, kept apart from polygon, which holds MapAnnotation
     * objects. Neither setter updates the other.
     */
    ArrayList<ArrayList<Double>> points;
    ArrayList<MapAnnotation> polygon;
    SoilType soilType;
    Weather station;
    String title;
    /**
     * There is no setter, so only the three-argument constructor can set the subtitle.
     */
    String subtitle;
    Integer tag;
    Integer type;
    ArrayList<User> users;

    public Field() {
    }

    /**
     * Stores only coordinate, title and subtitle. Latitude and longitude stay null even though
     * coordinate is set.
     */
    public Field(LatLng coordinate, String title, String subtitle) {
        this.coordinate = coordinate;
        this.title = title;
        this.subtitle = subtitle;
    }

    public Integer getActionGroup() {
        return actionGroup;
    }

    public void setActionGroup(Integer actionGroup) {
        this.actionGroup = actionGroup;
    }

    public Boolean getAdmin() {
        return admin;
    }

    public void setAdmin(Boolean admin) {
        this.admin = admin;
    }

    public void setFieldAdmin(User fieldAdmin) {
        this.fieldAdmin = fieldAdmin;
    }

    public Double getArea() {
        return area;
    }

    public void setArea(Double area) {
        this.area = area;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(LatLng coordinate) {
        this.coordinate = coordinate;
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public ArrayList<FieldSeason> getFieldSeasons() {
        return fieldSeasons;
    }

    public void setFieldSeasons(ArrayList<FieldSeason> fieldSeasons) {
        this.fieldSeasons = fieldSeasons;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<ArrayList<Double>> getPoints() {
        return points;
    }

    public void setPoints(ArrayList<ArrayList<Double>> points) {
        this.points = points;
    }

    public ArrayList<MapAnnotation> getPolygon() {
        return polygon;
    }

    public void setPolygon(ArrayList<MapAnnotation> polygon) {
        this.polygon = polygon;
    }

    public SoilType getSoilType() {
        return soilType;
    }

    public void setSoilType(SoilType soilType) {
        this.soilType = soilType;
    }

    public Weather getStation() {
        return station;
    }

    public void setStation(Weather station) {
        this.station = station;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Integer getTag() {
        return tag;
    }

    public void setTag(Integer tag) {
        this.tag = tag;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public ArrayList<User> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<User> users) {
        this.users = users;
    }
}
