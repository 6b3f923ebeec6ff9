/*
 * Mutable bean for one list row: setters store the text, SoilType and index that a caller gives,
 * and getters return the same references unchanged.
 */
package org.valtebex.saspro.list_setup;

import org.valtebex.saspro.R;
import org.valtebex.saspro.model.SoilType;

/**
 * Soil type option row with a text, the SoilType and its index; the tap effect is shown by
 * default.
 */
public class ListItemTextOptionSoilType {
    String firstText;
    SoilType soilType;
    /**
     * This is a boxed Integer, so it stays null until setIndex is called, and unboxing it before
     * then throws a NullPointerException.
     */
    Integer index;
    /**
     * The field initializer sets the row type id. Unlike the ListItemAction subclasses shown, this
     * class declares the field itself rather than inheriting it.
     */
    Integer type = R.integer.list_item_text_option_soil_type;
    Boolean hideTapEffect = false;

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    public SoilType getSoilType() {
        return soilType;
    }

    public void setSoilType(SoilType soilType) {
        this.soilType = soilType;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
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
