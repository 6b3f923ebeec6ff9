/*
 * Holds an irrigation management option as a numeric id and a display name, filled only through
 * setters.
 */
package org.valtebex.saspro.model;

public class IrrigationManagement {
    Integer irrigationMgmtId;
    String name;

    public void setIrrigationMgmtId(Integer irrigationMgmtId) {
        this.irrigationMgmtId = irrigationMgmtId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
