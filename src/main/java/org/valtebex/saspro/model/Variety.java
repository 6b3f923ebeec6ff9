/*
 * Describes a crop variety by id, name and type, with the Commodity it belongs to and a list
 * index.
 */
package org.valtebex.saspro.model;

public class Variety {
    String varietyId;
    String name;
    String type;
    /**
     * Held by reference; FieldSeason keeps its own commodity field, and setting this one does not
     * change it.
     */
    Commodity commodity;
    Integer index;

    public String getVarietyId() {
        return varietyId;
    }

    public void setVarietyId(String varietyId) {
        this.varietyId = varietyId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Commodity getCommodity() {
        return commodity;
    }

    public void setCommodity(Commodity commodity) {
        this.commodity = commodity;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }
}
