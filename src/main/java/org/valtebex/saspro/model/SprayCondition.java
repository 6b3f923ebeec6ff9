/*
 * Pairs a colour, held as a boxed Integer, with a description string that labels spray conditions.
 */
package org.valtebex.saspro.model;

public class SprayCondition {
    Integer color;
    String descr;

    public Integer getColor() {
        return color;
    }

    public void setColor(Integer color) {
        this.color = color;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }
}
