/*
 * Mutable holder for a numeric stepper row: a label, a current value, a unit text, minimum,
 * default, maximum and step values, a decimals setting, a type code, tap flags and a tag. It only
 * stores these values: nothing here clamps the value into the minimum to maximum range, snaps it
 * to the step, or fills it from the default.
 */
package org.valtebex.saspro.list_setup;

import org.valtebex.saspro.R;

public class ListItemStepper {
    String firstText;
    /**
     * Null until setValue is called; it is not filled from defaultValue, so callers that expect a
     * number must set one or handle null.
     */
    Double value;
    String unity;
    /**
     * Lower bound, stored only; setValue does not compare against it.
     */
    Double minimumValue;
    Double defaultValue;
    /**
     * Upper bound, stored only; a value above it is kept as given.
     */
    Double maximumValue;
    /**
     * Step size, stored only; a value of 0 or a negative value is accepted without checks.
     */
    Double stepValue;
    /**
     * Kept as a String rather than a number, so any caller that needs a digit count must parse it.
     */
    String decimals;
    /**
     * Defaults to the generated resource identifier R.integer.list_item_stepper.
     */
    Integer type = R.integer.list_item_stepper;
    Boolean hideTapEffect = false;
    /**
     * Always true, as nothing sets it: the row shows the tap effect instead of a white background
     * and a bold label.
     */
    Boolean tapEnabled = true;
    /**
     * Boxed Integer, null until setTag is called.
     */
    Integer tag;

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public String getUnity() {
        return unity;
    }

    public void setUnity(String unity) {
        this.unity = unity;
    }

    public Double getMinimumValue() {
        return minimumValue;
    }

    public void setMinimumValue(Double minimumValue) {
        this.minimumValue = minimumValue;
    }

    public Double getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Double defaultValue) {
        this.defaultValue = defaultValue;
    }

    public Double getMaximumValue() {
        return maximumValue;
    }

    public void setMaximumValue(Double maximumValue) {
        this.maximumValue = maximumValue;
    }

    public Double getStepValue() {
        return stepValue;
    }

    public void setStepValue(Double stepValue) {
        this.stepValue = stepValue;
    }

    public String getDecimals() {
        return decimals;
    }

    public void setDecimals(String decimals) {
        this.decimals = decimals;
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

    public Integer getTag() {
        return tag;
    }

    public void setTag(Integer tag) {
        this.tag = tag;
    }

    /**
     * Read-only from outside, since there is no matching setter, unlike hideTapEffect.
     */
    public Boolean getTapEnabled() {
        return tapEnabled;
    }
    
}
