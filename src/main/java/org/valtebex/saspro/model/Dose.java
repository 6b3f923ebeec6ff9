/*
 * Dose range, value and unit, plus a stepper value and a decimals count, with clone giving a
 * field-by-field copy.
 */
package org.valtebex.saspro.model;

public class Dose implements Cloneable {
    Double max;
    Double min;
    /**
     * Null when no rate is known.
     */
    Double value;
    String unit;
    Double stepperValue;
    Integer decimals;

    public Double getMax() {
        return max;
    }

    public void setMax(Double max) {
        this.max = max;
    }

    public Double getMin() {
        return min;
    }

    public void setMin(Double min) {
        this.min = min;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setStepperValue(Double stepperValue) {
        this.stepperValue = stepperValue;
    }

    public void setDecimals(Integer decimals) {
        this.decimals = decimals;
    }

    /**
     * Protected, so only code in this package or in subclasses can call it.
     */
    @Override
    protected Dose clone() throws CloneNotSupportedException {
        // Object.clone copies each field by reference. The fields are immutable Double, String and
        // Integer values, so setters on the copy leave the original untouched.
        return (Dose) super.clone();
    }
}
