/*
 * Carries one day of weather forecast: a date, the day's high and low temperature, wind speed,
 * humidity and rain probability, all stored as given with no checks.
 */
package org.valtebex.saspro.model;

import java.util.Date;

public class Forecast {
    Date date;
    /**
     * These boxed Doubles stay null until set, so readers must check them before unboxing them
     * into arithmetic.
     */
    Double tempMax;
    Double tempMin;
    Double windSpeed;
    Double humidity;
    Double rainProbability;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Double getTempMax() {
        return tempMax;
    }

    public void setTempMax(Double tempMax) {
        this.tempMax = tempMax;
    }

    public Double getTempMin() {
        return tempMin;
    }

    public void setTempMin(Double tempMin) {
        this.tempMin = tempMin;
    }

    public Double getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(Double windSpeed) {
        this.windSpeed = windSpeed;
    }

    public void setHumidity(Double humidity) {
        this.humidity = humidity;
    }

    public Double getRainProbabilty() {
        return rainProbability;
    }

    public void setRainProbabilty(Double rainProbability) {
        this.rainProbability = rainProbability;
    }
}
