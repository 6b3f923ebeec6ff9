/*
 * Holds what the observations section header shows: three label texts, two Boolean image flags,
 * the row's type id and a tap-effect flag. There is no logic; getters return what the setters last
 * stored, and labels and flags start null.
 */
package org.valtebex.saspro.list_setup;

import org.valtebex.saspro.R;

/**
 * Observations section row with three labels and two image flags; a null flag leaves its image as
 * it is. The tap effect is hidden by default.
 */
public class ListItemSectionObservations {
    String firstLabel;
    String secondLabel;
    String thirdLabel;
    /**
     * Boolean rather than boolean, so each flag has three states: true, false and unset.
     */
    Boolean firstImage;
    Boolean secondImage;
    /**
     * Preset to list_item_section_observations; setType can swap in another id.
     */
    Integer type = R.integer.list_item_section_observations;
    /**
     * Boxed, so null is accepted; a caller that unboxes it would then throw.
     */
    Boolean hideTapEffect = true;

    public String getFirstLabel() {
        return firstLabel;
    }

    public void setFirstLabel(String firstLabel) {
        this.firstLabel = firstLabel;
    }

    public String getSecondLabel() {
        return secondLabel;
    }

    public void setSecondLabel(String secondLabel) {
        this.secondLabel = secondLabel;
    }

    public String getThirdLabel() {
        return thirdLabel;
    }

    public void setThirdLabel(String thirdLabel) {
        this.thirdLabel = thirdLabel;
    }

    public Boolean getFirstImage() {
        return firstImage;
    }

    public void setFirstImage(Boolean firstImage) {
        this.firstImage = firstImage;
    }

    public Boolean getSecondImage() {
        return secondImage;
    }

    public void setSecondImage(Boolean secondImage) {
        this.secondImage = secondImage;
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
