package org.valtebex.saspro.list_setup;

import org.valtebex.saspro.R;

/**
 * Spray conditions row with a text, the first temperature and wind speed, and a shouldTap flag;
 * the tap effect is shown by default.
 */
public class ListItemSprayConditions {
    String firstText;
    /**
     * Null until set; callers show a "no data" text for null.
     */
    Double firstTemperature;
    Double firstWindSpeed;
    /**
     * True unless set otherwise: the row shows the tap effect instead of a plain white background.
     */
    Boolean shouldTap = true;
    Integer type = R.integer.list_item_spray_conditions;
    Boolean hideTapEffect = false;

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    public Double getFirstTemperature() {
        return firstTemperature;
    }

    public void setFirstTemperature(Double firstTemperature) {
        this.firstTemperature = firstTemperature;
    }

    public Double getFirstWindSpeed() {
        return firstWindSpeed;
    }

    public void setFirstWindSpeed(Double firstWindSpeed) {
        this.firstWindSpeed = firstWindSpeed;
    }

    public Boolean getShouldTap() {
        return shouldTap;
    }

    public void setShouldTap(Boolean shouldTap) {
        this.shouldTap = shouldTap;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Boolean getHideTapEffect() {
        return hideTapEffect;
    }

    public void setHideTapEffect(Boolean hideTapEffect) {
        this.hideTapEffect = hideTapEffect;
    }

}
