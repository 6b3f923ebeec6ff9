package org.valtebex.saspro.model;

import java.util.ArrayList;

/**
 * A recommended action (S, Q, N, L, NA, HA) with the field seasons that fall under it.
 */
public class ActionGroup {
    String abbvr;
    Integer color;
    String descr;
    ArrayList<FieldSeason> fieldSeasons = new ArrayList<>();

    public String getAbbvr() {
        return abbvr;
    }

    public void setAbbvr(String abbvr) {
        this.abbvr = abbvr;
    }

    public Integer getColor() {
        return color;
    }

    public void setColor(Integer color) {
        this.color = color;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public ArrayList<FieldSeason> getFieldSeasons() {
        return fieldSeasons;
    }

    public void setFieldSeasons(ArrayList<FieldSeason> fieldSeasons) {
        this.fieldSeasons = fieldSeasons;
    }
}
