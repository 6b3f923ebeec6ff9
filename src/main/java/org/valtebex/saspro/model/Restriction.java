/*
 * Describes one rule on a product's use: its type, condition, threshold, unit, remarks and a
 * numeric value. The value is stored as a Double but read as an Integer.
 */
package org.valtebex.saspro.model;

public class Restriction {
    String condition;
    String remarks;
    String threshold;
    String type;
    String unit;
    Double value;

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getThreshold() {
        return threshold;
    }

    public void setThreshold(String threshold) {
        this.threshold = threshold;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * The value is read as whole hours or days.
     */
    public Integer getValue() {
        // intValue truncates toward zero, so a stored 2.9 reads as 2 and -1.5 reads as -1. The
        // full Double stays stored, and null passes through as null.
        return value == null ? null : value.intValue();
    }

    public void setValue(Double value) {
        this.value = value;
    }
}
