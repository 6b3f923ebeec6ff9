/*
 * Mutable holder for a switch row tied to a DiseaseSymptom: a label, a checked state, a tag, a
 * type code and a tap-effect flag that starts false.
 */
package org.valtebex.saspro.list_setup;

import org.valtebex.saspro.R;
import org.valtebex.saspro.model.DiseaseSymptom;

public class ListItemDiseaseSymptomsSwitch {
    String firstText;
    /**
     * Boxed Boolean with no initial value, so getChecked returns null until setChecked is called;
     * using it directly as a condition would then throw NullPointerException.
     */
    Boolean checked;
    Integer tag;
    Integer type = R.integer.list_item_disease_symptoms_switch;
    Boolean hideTapEffect = false;
    /**
     * Stored by reference; the checked field is kept apart and is not read from or written back to
     * this symptom here.
     */
    DiseaseSymptom diseaseSymptom;

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    public Boolean getChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    public Integer getTag() {
        return tag;
    }

    public void setTag(Integer tag) {
        this.tag = tag;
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

    public DiseaseSymptom getDiseaseSymptom() {
        return diseaseSymptom;
    }

    public void setDiseaseSymptom(DiseaseSymptom diseaseSymptom) {
        this.diseaseSymptom = diseaseSymptom;
    }
    
    
}
