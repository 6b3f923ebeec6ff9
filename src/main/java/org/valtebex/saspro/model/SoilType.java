/*
 * Describes a soil type by id, name and list index, with field capacity and wilting point values.
 */
package org.valtebex.saspro.model;

public class SoilType {
    String soilId;
    String name;
    /**
     * Boxed, so it is null until setIndex is called.
     */
    Integer index;
    /**
     * The two water values are Doubles stored as given, with no unit or range check.
     */
    Double fieldCapacity;
    Double wiltingPoint;

    public String getSoilId() {
        return soilId;
    }

    public void setSoilId(String soilId) {
        this.soilId = soilId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public void setFieldCapacity(Double fieldCapacity) {
        this.fieldCapacity = fieldCapacity;
    }

    public void setWiltingPoint(Double wiltingPoint) {
        this.wiltingPoint = wiltingPoint;
    }
}
