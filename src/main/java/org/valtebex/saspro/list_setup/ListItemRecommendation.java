/*
 * Holds what one recommendation row in a list shows: six texts, an optional indicator color, the
 * row's type id and whether its tap effect is hidden. There is no logic; each getter returns what
 * its setter last stored, and every field but type and hideTapEffect starts null.
 */
package org.valtebex.saspro.list_setup;

import org.valtebex.saspro.R;

/**
 * Recommendation row with six texts and an indicator color; the tap effect is hidden by default.
 */
public class ListItemRecommendation {
    /**
     * Texts are stored as given, including null or empty strings.
     */
    String firstText;
    String secondText;
    String thirdText;
    String fourthText;
    String fifthText;
    String sixthText;
    /**
     * Null until set, so callers check it before unboxing it to apply a color.
     */
    Integer indicatorViewColor;
    /**
     * The row type id, preset to list_item_recommendation; setType can replace it with another id.
     */
    Integer type = R.integer.list_item_recommendation;
    /**
     * Boxed, so setHideTapEffect(null) is accepted, and any caller that unboxes the result would
     * then throw a NullPointerException.
     */
    Boolean hideTapEffect = true;

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    public String getSecondText() {
        return secondText;
    }

    public void setSecondText(String secondText) {
        this.secondText = secondText;
    }

    public String getThirdText() {
        return thirdText;
    }

    public void setThirdText(String thirdText) {
        this.thirdText = thirdText;
    }

    public String getFourthText() {
        return fourthText;
    }

    public void setFourthText(String fourthText) {
        this.fourthText = fourthText;
    }

    public String getFifthText() {
        return fifthText;
    }

    public void setFifthText(String fifthText) {
        this.fifthText = fifthText;
    }

    public String getSixthText() {
        return sixthText;
    }

    public void setSixthText(String sixthText) {
        this.sixthText = sixthText;
    }

    public Integer getIndicatorViewColor() {
        return indicatorViewColor;
    }

    public void setIndicatorViewColor(Integer indicatorViewColor) {
        this.indicatorViewColor = indicatorViewColor;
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
