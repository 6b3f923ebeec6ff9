/*
 * Holds a weather station and its readings. These are its position as both a LatLng and separate
 * latitude and longitude, a map title and subtitle, station id, name, source, state and distance,
 * and the last observation's date, temperatures, dew point, humidity, precipitation and wind. It
 * is a plain bean with no computed values. The no-argument constructor leaves everything null, and
 * the three-argument one fills only the map marker fields, as MapAnnotation does. It is the
 * element type of State's station list and the type of StationList's station.
 */
package org.valtebex.saspro.model;

import com.google.android.gms.maps.model.LatLng;
import java.util.ArrayList;
import java.util.Date;

/**
 * A weather station with its latest observation, also used for the weather of a spray.
 */
public class Weather {
    LatLng coordinate;
    String title;
    String subtitle;
    /**
     * A raw ArrayList, so element types are not checked; readers must cast each element, and a
     * wrong type fails only at that cast.
     */
    ArrayList data;
    Date date;
    /**
     * A boxed Integer that is null until set; nothing here relates it to date.
     */
    Integer dateInterval;
    Double dewPointTemperature;
    /**
     * Held as given and not computed here from coordinate or from latitude and longitude.
     */
    Double distance;
    String geoid;
    Double humidity;
    Integer index;
    /**
     * Kept as a string, unlike date, so it is not parsed or compared with date here.
     */
    String lastObservation;
    /**
     * latitude and longitude are stored apart from coordinate; setting either side leaves the
     * other unchanged, so they agree only if callers set both.
     */
    Double latitude;
    Double longitude;
    Double maxTemperature;
    Double minTemperature;
    Double meanTemperature;
    String name;
    Double precipitation;
    /**
     * A free string with no checked set of values.
     */
    String source;
    /**
     * Held by reference; State keeps its own stations list, and setting this does not add the
     * station to that list.
     */
    State state;
    String stationId;
    Double windDirection;
    Double windSpeed;

    /**
     * Leaves every field null, to be filled through setters.
     */
    public Weather() {
    }

    /**
     * Only the map marker fields are set; stationId, latitude, longitude and every reading stay
     * null.
     */
    public Weather(LatLng coordinate, String title, String subtitle) {
        this.coordinate = coordinate;
        this.title = title;
        this.subtitle = subtitle;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(LatLng coordinate) {
        this.coordinate = coordinate;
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

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public ArrayList getData() {
        return data;
    }

    public void setData(ArrayList data) {
        this.data = data;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Integer getDateInterval() {
        return dateInterval;
    }

    public void setDateInterval(Integer dateInterval) {
        this.dateInterval = dateInterval;
    }

    public Double getDewPointTemperature() {
        return dewPointTemperature;
    }

    public void setDewPointTemperature(Double dewPointTemperature) {
        this.dewPointTemperature = dewPointTemperature;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public String getGeoid() {
        return geoid;
    }

    public void setGeoid(String geoid) {
        this.geoid = geoid;
    }

    public Double getHumidity() {
        return humidity;
    }

    public void setHumidity(Double humidity) {
        this.humidity = humidity;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public String getLastObservation() {
        return lastObservation;
    }

    public void setLastObservation(String lastObservation) {
        this.lastObservation = lastObservation;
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

    public Double getMaxTemperature() {
        return maxTemperature;
    }

    public void setMaxTemperature(Double maxTemperature) {
        this.maxTemperature = maxTemperature;
    }

    public Double getMinTemperature() {
        return minTemperature;
    }

    public void setMinTemperature(Double minTemperature) {
        this.minTemperature = minTemperature;
    }

    public Double getMeanTemperature() {
        return meanTemperature;
    }

    public void setMeanTemperature(Double meanTemperature) {
        this.meanTemperature = meanTemperature;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getPrecipitation() {
        return precipitation;
    }

    public void setPrecipitation(Double precipitation) {
        this.precipitation = precipitation;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public Double getWindDirection() {
        return windDirection;
    }

    public void setWindDirection(Double windDirection) {
        this.windDirection = windDirection;
    }

    public Double getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(Double windSpeed) {
        this.windSpeed = windSpeed;
    }
}
