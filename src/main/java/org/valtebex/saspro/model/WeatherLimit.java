/*
 * Holds one set of weather limits as boxed Doubles: for each of the G, F and B variants a default,
 * a minimum and a maximum, plus minValue and minSpace. Every accessor just reads or writes its
 * field with no checks, so nothing keeps a minimum below its maximum or a default inside its
 * range.
 */
package org.valtebex.saspro.model;

public class WeatherLimit {
    /**
     * Fields are package-private Doubles, so each is null until set, and unboxing an unset one
     * throws NullPointerException. minValue, minValueF and maxValueF have setters only, so code
     * outside this package can write them but not read them.
     */
    Double defaultValueG;
    Double defaultValueF;
    Double defaultValueB;
    Double minValue;
    Double minSpace;
    Double minValueG;
    Double maxValueG;
    Double minValueF;
    Double maxValueF;
    Double minValueB;
    Double maxValueB;

    public Double getDefaultValueG() {
        return defaultValueG;
    }

    public void setDefaultValueG(Double defaultValueG) {
        this.defaultValueG = defaultValueG;
    }

    public Double getDefaultValueF() {
        return defaultValueF;
    }

    public void setDefaultValueF(Double defaultValueF) {
        this.defaultValueF = defaultValueF;
    }

    public Double getDefaultValueB() {
        return defaultValueB;
    }

    public void setDefaultValueB(Double defaultValueB) {
        this.defaultValueB = defaultValueB;
    }

    public void setMinValue(Double minValue) {
        this.minValue = minValue;
    }

    public Double getMinSpace() {
        return minSpace;
    }

    public void setMinSpace(Double minSpace) {
        this.minSpace = minSpace;
    }

    public Double getMinValueG() {
        return minValueG;
    }

    public void setMinValueG(Double minValueG) {
        this.minValueG = minValueG;
    }

    public Double getMaxValueG() {
        return maxValueG;
    }

    public void setMaxValueG(Double maxValueG) {
        this.maxValueG = maxValueG;
    }

    public void setMinValueF(Double minValueF) {
        this.minValueF = minValueF;
    }

    public void setMaxValueF(Double maxValueF) {
        this.maxValueF = maxValueF;
    }

    public Double getMinValueB() {
        return minValueB;
    }

    public void setMinValueB(Double minValueB) {
        this.minValueB = minValueB;
    }

    public Double getMaxValueB() {
        return maxValueB;
    }

    public void setMaxValueB(Double maxValueB) {
        this.maxValueB = maxValueB;
    }
}
