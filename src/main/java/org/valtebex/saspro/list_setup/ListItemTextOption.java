package org.valtebex.saspro.list_setup;

import org.valtebex.saspro.R;
import org.valtebex.saspro.model.Weather;

/**
 * Option row with two texts, a target name, a Weather station and its index; the tap effect is
 * shown by default.
 */
public class ListItemTextOption {
    String firstText;
    String secondText;
    String target;
    Weather weather;
    Integer index;
    /**
     * True unless set otherwise: the row shows the tap effect instead of a plain white background.
     */
    Boolean isBasicValue = true;
    Integer type = R.integer.list_item_text_option;
    Boolean hideTapEffect = false;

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

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public Weather getWeather() {
        return weather;
    }

    public void setWeather(Weather weather) {
        this.weather = weather;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public Boolean getIsBasicValue() {
        return isBasicValue;
    }

    public void setIsBasicValue(Boolean isBasicValue) {
        this.isBasicValue = isBasicValue;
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
