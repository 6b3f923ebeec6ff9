/*
 * Mutable holder for a wind-direction forecast row, shaped like ListItemForecastConditions but
 * with a third text value and no tag. It keeps three text values, an HourlyForecast reference, a
 * Bitmap image, a type code and a tap-effect flag that starts true.
 */
package org.valtebex.saspro.list_setup;

import android.graphics.Bitmap;

import org.valtebex.saspro.R;
import org.valtebex.saspro.model.HourlyForecast;

public class ListItemForecastWindDirectionCondition {
    
    String firstText;
    String secondText;
    /**
     * Third text value, the member that ListItemForecastConditions lacks; it stays null until set.
     */
    String thirdText;
    HourlyForecast hourlyForecast;
    /**
     * Held by reference; this class neither copies nor recycles it.
     */
    Bitmap image;
    /**
     * Defaults to the generated resource identifier
     * R.integer.list_item_forecast_wind_direction_condition, kept apart from the plain forecast
     * row's code.
     */
    Integer type = R.integer.list_item_forecast_wind_direction_condition;
    /**
     * Starts true, as in the other forecast row.
     */
    Boolean hideTapEffect = true;

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public Boolean getHideTapEffect() {
        return hideTapEffect;
    }

    public void setHideTapEffect(Boolean hideTapEffect) {
        this.hideTapEffect = hideTapEffect;
    }

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    public String getSecondText() {
        return secondText;
    }

    public void setSecondText(String secondText) {
        this.secondText = secondText;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getThirdText() {
        return thirdText;
    }

    public void setThirdText(String thirdText) {
        this.thirdText = thirdText;
    }

    public HourlyForecast getHourlyForecast() {
        return hourlyForecast;
    }

    public void setHourlyForecast(HourlyForecast hourlyForecast) {
        this.hourlyForecast = hourlyForecast;
    }

    
}
