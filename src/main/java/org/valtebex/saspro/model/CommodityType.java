/*
 * Holds the Integer id and name of a commodity type, written through setters only.
 */
package org.valtebex.saspro.model;

public class CommodityType {
    Integer commodityTypeId;
    String name;

    public void setCommodityTypeId(Integer commodityTypeId) {
        this.commodityTypeId = commodityTypeId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
