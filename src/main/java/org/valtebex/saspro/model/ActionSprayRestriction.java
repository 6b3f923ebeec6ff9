/*
 * Groups the spray restrictions under one date. The list starts empty and has no setter, so
 * callers fill the returned list in place.
 */
package org.valtebex.saspro.model;

import java.util.ArrayList;
import java.util.Date;

/**
 * The spray restrictions of one day.
 */
public class ActionSprayRestriction {
    Date date;
    ArrayList<SprayRestriction> sprayRestrictions = new ArrayList<>();

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public ArrayList<SprayRestriction> getSprayRestrictions() {
        return sprayRestrictions;
    }
}
