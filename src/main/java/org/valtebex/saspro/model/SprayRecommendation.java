/*
 * Holds one spray recommendation: an action, the disease recommendations behind it, a date and a
 * peak-of-bloom flag.
 */
package org.valtebex.saspro.model;

import java.util.ArrayList;
import java.util.Date;

public class SprayRecommendation {
    String action;
    /**
     * Starts empty rather than null and has no setter, so callers fill it through getDiseases.
     */
    ArrayList<DiseaseRecommendation> diseases = new ArrayList<>();
    Date date;
    /**
     * Boxed, so it stays null until setPeakOfBloom is called.
     */
    Boolean peakOfBloom;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public ArrayList<DiseaseRecommendation> getDiseases() {
        return diseases;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setPeakOfBloom(Boolean peakOfBloom) {
        this.peakOfBloom = peakOfBloom;
    }
}
