package org.valtebex.saspro.model;

public class WeatherLimit {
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

    public void setMinSpace(Double minSpace) {
        this.minSpace = minSpace;
    }

    public void setMinValueG(Double minValueG) {
        this.minValueG = minValueG;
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

    public void setMinValueB(Double minValueB) {
        this.minValueB = minValueB;
    }

    public void setMaxValueB(Double maxValueB) {
        this.maxValueB = maxValueB;
    }
}
