/*
 * Mutable holder for an hourly forecast row: two text values, an HourlyForecast reference, a
 * Bitmap image, an Integer tag, a type code and a tap-effect flag that starts true. The setters
 * only store what they are given.
 */
package org.valtebex.saspro.list_setup;

import android.graphics.Bitmap;

import org.valtebex.saspro.R;
import org.valtebex.saspro.model.HourlyForecast;

public class ListItemForecastConditions {
    
    String firstText;
    String secondText;
    HourlyForecast hourlyForecast;
    /**
     * Held by reference only; this class never copies or recycles the Bitmap, so whoever sets it
     * controls its lifetime.
     */
    Bitmap image;
    /**
     * Boxed Integer, null until setTag is called.
     */
    Integer tag;
    /**
     * Defaults to the generated resource identifier R.integer.list_item_forecast_conditions.
     */
    Integer type = R.integer.list_item_forecast_conditions;
    /**
     * Starts true, so the row shows no tap effect unless a caller sets it to false.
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

    public HourlyForecast getHourlyForecast() {
        return hourlyForecast;
    }

    public void setHourlyForecast(HourlyForecast hourlyForecast) {
        this.hourlyForecast = hourlyForecast;
    }

    public Integer getTag() {
        return tag;
    }

    public void setTag(Integer tag) {
        this.tag = tag;
    }
    
}
