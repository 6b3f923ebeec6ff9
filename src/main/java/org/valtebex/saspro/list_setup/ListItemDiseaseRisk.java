/*
 * Mutable holder for a disease-risk row: a styled first text kept as a SpannableStringBuilder, a
 * plain second text, a DiseaseSimulation reference, a type code and a tap-effect flag.
 */
package org.valtebex.saspro.list_setup;

import android.text.SpannableStringBuilder;

import org.valtebex.saspro.R;
import org.valtebex.saspro.model.DiseaseSimulation;

public class ListItemDiseaseRisk {
    /**
     * SpannableStringBuilder is mutable, and the holder keeps the caller's instance, so edits to
     * it after setFirstText also change what getFirstText returns.
     */
    SpannableStringBuilder firstText;
    String secondText;
    /**
     * Defaults to the generated resource identifier R.integer.list_disease_risk.
     */
    Integer type = R.integer.list_disease_risk;
    Boolean hideTapEffect = false;
    /**
     * Held by reference and null until setDiseaseSimulation is called.
     */
    DiseaseSimulation diseaseSimulation;

    public SpannableStringBuilder getFirstText() {
        return firstText;
    }

    public void setFirstText(SpannableStringBuilder firstText) {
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

    public DiseaseSimulation getDiseaseSimulation() {
        return diseaseSimulation;
    }

    public void setDiseaseSimulation(DiseaseSimulation diseaseSimulation) {
        this.diseaseSimulation = diseaseSimulation;
    }
    
    
    
}
