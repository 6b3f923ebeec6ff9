/*
 * Describes one forecast hour for spray planning: its date, time labels, temperature, humidity,
 * wind speed and direction, rain probability, an overall SprayCondition and one Integer colour per
 * measured condition. The class only stores these values. The condition and colours are set from
 * outside and are never worked out from the measurements here. Every field but rainProbability
 * starts null.
 */
package org.valtebex.saspro.model;

import java.util.Date;

public class HourlyForecast {
    Date date;
    /**
     * The two labels, time and timeRange, are stored independently, and setting one leaves the
     * other as it was.
     */
    String time;
    String timeRange;
    Double temperature;
    Double humidity;
    Double windSpeed;
    /**
     * Starts at 0 rather than null, as the spray condition compares it unboxed.
     */
    Double rainProbability = 0.0;
    Double windDirection;
    /**
     * Overall verdict for the hour; it stays null until assigned, so views that read its colour or
     * description need a null check.
     */
    SprayCondition sprayCondition;
    /**
     * One colour per measure, held as a boxed Integer so that an unset colour is null rather than
     * 0; each is set independently of sprayCondition and of the others.
     */
    Integer temperatureConditionColor;
    Integer humidityConditionColor;
    Integer rainConditionColor;
    Integer windSpeedConditionColor;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(String timeRange) {
        this.timeRange = timeRange;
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

    public Double getRainProbability() {
        return rainProbability;
    }

    /**
     * Passing null here replaces the 0.0 starting value, so that value holds only while no caller
     * clears it.
     */
    public void setRainProbability(Double rainProbability) {
        this.rainProbability = rainProbability;
    }

    public Double getWindDirection() {
        return windDirection;
    }

    public void setWindDirection(Double windDirection) {
        this.windDirection = windDirection;
    }

    public SprayCondition getSprayCondition() {
        return sprayCondition;
    }

    public void setSprayCondition(SprayCondition sprayCondition) {
        this.sprayCondition = sprayCondition;
    }

    public Integer getTemperatureConditionColor() {
        return temperatureConditionColor;
    }

    public void setTemperatureConditionColor(Integer temperatureConditionColor) {
        this.temperatureConditionColor = temperatureConditionColor;
    }

    public Integer getHumidityConditionColor() {
        return humidityConditionColor;
    }

    public void setHumidityConditionColor(Integer humidityConditionColor) {
        this.humidityConditionColor = humidityConditionColor;
    }

    public Integer getRainConditionColor() {
        return rainConditionColor;
    }

    public void setRainConditionColor(Integer rainConditionColor) {
        this.rainConditionColor = rainConditionColor;
    }

    public Integer getWindSpeedConditionColor() {
        return windSpeedConditionColor;
    }

    public void setWindSpeedConditionColor(Integer windSpeedConditionColor) {
        this.windSpeedConditionColor = windSpeedConditionColor;
    }
}
