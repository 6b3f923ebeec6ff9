/*
 * Holds what one spray restriction row shows: a styled first text, four plain texts, the
 * SprayRestriction behind the row, its type id and a tap-effect flag. There is no logic; getters
 * return what the setters last stored, and all fields but type and hideTapEffect start null.
 */
package org.valtebex.saspro.list_setup;

import android.text.SpannableStringBuilder;

import org.valtebex.saspro.R;
import org.valtebex.saspro.model.SprayRestriction;

/**
 * Spray restriction row: styled first text, plain second, third, fourth and sixth texts (the
 * fourth names the kind of restriction) and the SprayRestriction shown; the tap effect is hidden
 * by default.
 */
public class ListItemRestriction {
    /**
     * A SpannableStringBuilder is mutable and the setter keeps the reference, so later edits by
     * whoever built it change what this row holds.
     */
    SpannableStringBuilder firstText;
    String secondText;
    String thirdText;
    String fourthText;
    String sixthText;
    /**
     * The model object itself, kept by reference next to its display texts.
     */
    SprayRestriction sprayRestriction;
    Integer type = R.integer.list_item_restriction;
    /**
     * Boxed like type, so either may be set to null; unboxing a null value would throw.
     */
    Boolean hideTapEffect = true;

    public SpannableStringBuilder getFirstText() {
        return firstText;
    }

    public void setFirstText(SpannableStringBuilder firstText) {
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

    public String getSixthText() {
        return sixthText;
    }

    public void setSixthText(String sixthText) {
        this.sixthText = sixthText;
    }

    public SprayRestriction getSprayRestriction() {
        return sprayRestriction;
    }

    public void setSprayRestriction(SprayRestriction sprayRestriction) {
        this.sprayRestriction = sprayRestriction;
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
