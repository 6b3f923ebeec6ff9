/*
 * Records a symptom of a disease by disease id and name, with a date and an active flag.
 */
package org.valtebex.saspro.model;

import java.util.Date;

public class DiseaseSymptom {
    /**
     * Boxed Boolean that stays null until setActive, so handle null apart from false before
     * unboxing.
     */
    Boolean active;
    Date date;
    String diseaseId;
    String name;

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
