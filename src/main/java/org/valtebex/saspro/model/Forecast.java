package org.valtebex.saspro.model;

import java.util.Date;

public class Forecast {
    Date date;
    Double tempMax;
    Double tempMin;
    Double windSpeed;
    Double humidity;
    Double rainProbability;

    public void setDate(Date date) {
        this.date = date;
    }

    public void setTempMax(Double tempMax) {
        this.tempMax = tempMax;
    }

    public void setTempMin(Double tempMin) {
        this.tempMin = tempMin;
    }

    public void setWindSpeed(Double windSpeed) {
        this.windSpeed = windSpeed;
    }

    public void setHumidity(Double humidity) {
        this.humidity = humidity;
    }

    public void setRainProbabilty(Double rainProbability) {
        this.rainProbability = rainProbability;
    }
}
