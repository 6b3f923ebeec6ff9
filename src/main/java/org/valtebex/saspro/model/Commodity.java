/*
 * Describes a commodity by id, name and type, with its varieties held as a list of lists.
 */
package org.valtebex.saspro.model;

import java.util.ArrayList;

public class Commodity {
    /**
     * The id is a String here, while CommodityType uses an Integer id.
     */
    String commodityId;
    String name;
    CommodityType commodityType;
    /**
     * Nested lists of Variety, null until setVarieties is called because there is no initializer.
     */
    ArrayList<ArrayList<Variety>> varieties;

    public String getCommodityId() {
        return commodityId;
    }

    public void setCommodityId(String commodityId) {
        this.commodityId = commodityId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCommodityType(CommodityType commodityType) {
        this.commodityType = commodityType;
    }

    public ArrayList<ArrayList<Variety>> getVarieties() {
        return varieties;
    }

    public void setVarieties(ArrayList<ArrayList<Variety>> varieties) {
        this.varieties = varieties;
    }
}
