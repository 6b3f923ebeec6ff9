/*
 * Snapshot of the current weather: a condition text, plus temperature, humidity and wind speed as
 * boxed Doubles.
 */
package org.valtebex.saspro.model;

public class CurrentWeather {
    String conditions;
    /**
     * Boxed, so any of these values can be null. Unboxing a missing one into a double throws a
     * NullPointerException.
     */
    Double temperature;
    /**
     * Null when the source has no humidity.
     */
    Double humidity;
    Double windSpeed;

    public String getConditions() {
        return conditions;
    }

    public void setConditions(String conditions) {
        this.conditions = conditions;
    }

    public Double getTemperature() {
        return temperature;
    }

    public void setTemperature(Double temperature) {
        this.temperature = temperature;
    }

    public Double getHumidity() {
        return humidity;
    }

    public void setHumidity(Double humidity) {
        this.humidity = humidity;
    }

    public Double getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(Double windSpeed) {
        this.windSpeed = windSpeed;
    }
}
