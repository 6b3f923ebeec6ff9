/*
 * One simulated result for a disease on a date: a risk text with its abbreviation, a type text and
 * a Double named iIndex. All are set and read through plain accessors.
 */
package org.valtebex.saspro.model;

import java.util.Date;

public class DiseaseSimulation {
    Date date;
    /**
     * Links the result to a Disease by its String id rather than by an object reference.
     */
    String diseaseId;
    String risk;
    String riskAbbrv;
    String type;
    /**
     * Boxed Double, null until setiIndex is called.
     */
    Double iIndex;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getDiseaseId() {
        return diseaseId;
    }

    public void setDiseaseId(String diseaseId) {
        this.diseaseId = diseaseId;
    }

    public String getRisk() {
        return risk;
    }

    public void setRisk(String risk) {
        this.risk = risk;
    }

    public String getRiskAbbrv() {
        return riskAbbrv;
    }

    public void setRiskAbbrv(String riskAbbrv) {
        this.riskAbbrv = riskAbbrv;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Double getiIndex() {
        return iIndex;
    }

    public void setiIndex(Double iIndex) {
        this.iIndex = iIndex;
    }
}
