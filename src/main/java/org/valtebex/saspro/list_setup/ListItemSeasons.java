/*
 * Mutable holder for a season row: two text values, a Season reference, a type code and a
 * tap-effect flag that starts false.
 */
package org.valtebex.saspro.list_setup;

import org.valtebex.saspro.R;
import org.valtebex.saspro.model.Season;

public class ListItemSeasons {
    String firstText;
    String secondText;
    /**
     * Stored by reference; the text values are set on their own and are not derived from this
     * Season here.
     */
    Season season;
    /**
     * Defaults to the generated resource identifier R.integer.list_item_seasons.
     */
    Integer type = R.integer.list_item_seasons;
    /**
     * Starts false, so the row keeps its tap effect unless changed.
     */
    Boolean hideTapEffect = false;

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

    public String getSecondText() {
        return secondText;
    }

    public void setSecondText(String secondText) {
        this.secondText = secondText;
    }

    public Season getSeason() {
        return season;
    }

    public void setSeason(Season season) {
        this.season = season;
    }
    
    
}
