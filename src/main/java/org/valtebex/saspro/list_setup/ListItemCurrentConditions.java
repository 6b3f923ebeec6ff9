/*
 * Mutable holder for a current-conditions row: two text values, an Integer tag, a CurrentWeather
 * reference, a type code and a tap-effect flag that starts true.
 */
package org.valtebex.saspro.list_setup;

import org.valtebex.saspro.R;
import org.valtebex.saspro.model.CurrentWeather;

public class ListItemCurrentConditions {

    String firstText;
    String secondText;
    Integer tag;
    /**
     * Stores the reference passed to setCurrentWeather as is, so later changes to that object show
     * through getCurrentWeather.
     */
    CurrentWeather currentWeather;
    Integer type = R.integer.list_item_current_conditions;
    /**
     * Starts true, unlike the contact and action rows; setHideTapEffect can turn the effect back
     * on.
     */
    Boolean hideTapEffect = true;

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

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getSecondText() {
        return secondText;
    }

    public void setSecondText(String secondText) {
        this.secondText = secondText;
    }

    public Integer getTag() {
        return tag;
    }

    public void setTag(Integer tag) {
        this.tag = tag;
    }

    public CurrentWeather getCurrentWeather() {
        return currentWeather;
    }

    public void setCurrentWeather(CurrentWeather currentWeather) {
        this.currentWeather = currentWeather;
    }
    
}
