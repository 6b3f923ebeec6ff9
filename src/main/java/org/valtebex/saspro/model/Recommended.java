/*
 * Links a Disease to the mobility string under which a product is recommended against it; both
 * stay null until set.
 */
package org.valtebex.saspro.model;

public class Recommended {
    Disease disease;
    String mobility;

    public Disease getDisease() {
        return disease;
    }

    public void setDisease(Disease disease) {
        this.disease = disease;
    }

    public String getMobility() {
        return mobility;
    }

    public void setMobility(String mobility) {
        this.mobility = mobility;
    }
}
