/*
 * Groups the disease simulations of one day and keeps both a Date and a date string, each set on
 * its own.
 */
package org.valtebex.saspro.model;

import java.util.ArrayList;
import java.util.Date;

/**
 * The disease simulations of one day.
 */
public class ActionDiseaseSimulation {
    Date date;
    String dateString;
    /**
     * Created empty and exposed only through the getter, so callers add to this same list instead
     * of replacing it.
     */
    ArrayList<DiseaseSimulation> diseaseSimulations = new ArrayList<>();

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    public ArrayList<DiseaseSimulation> getDiseaseSimulations() {
        return diseaseSimulations;
    }
}
