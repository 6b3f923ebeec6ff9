/*
 * Mutable holder for a selectable row: a label, an Integer tag, optional Field and Weather
 * references, a type code and a tap-effect flag that starts false.
 */
package org.valtebex.saspro.list_setup;

import org.valtebex.saspro.R;
import org.valtebex.saspro.model.Field;
import org.valtebex.saspro.model.Weather;

public class ListItemSelect {
    String firstText;
    /**
     * Defaults to the generated resource identifier R.integer.list_item_select.
     */
    Integer type = R.integer.list_item_select;
    Boolean hideTapEffect = false;
    Integer tag;
    /**
     * Set independently of weather; both may be null at once, or both may be set.
     */
    Field field;
    /**
     * Optional Weather reference, null until setWeather is called.
     */
    Weather weather;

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

    public Boolean getHideTapEffect() {
        return hideTapEffect;
    }

    public void setHideTapEffect(Boolean hideTapEffect) {
        this.hideTapEffect = hideTapEffect;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public Weather getWeather() {
        return weather;
    }

    public void setWeather(Weather weather) {
        this.weather = weather;
    }

    public Integer getTag() {
        return tag;
    }

    public void setTag(Integer tag) {
        this.tag = tag;
    }
    
}
