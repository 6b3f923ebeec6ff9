/*
 * Pairs one day's Date with its list of hourly forecasts. The list starts null, and
 * setHourlyForecasts replaces the reference as a whole.
 */
package org.valtebex.saspro.model;

import java.util.ArrayList;
import java.util.Date;

public class DailyForecast {
    Date date;
    ArrayList<HourlyForecast> hourlyForecasts;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public ArrayList<HourlyForecast> getHourlyForecasts() {
        return hourlyForecasts;
    }

    public void setHourlyForecasts(ArrayList<HourlyForecast> hourlyForecasts) {
        this.hourlyForecasts = hourlyForecasts;
    }
}
