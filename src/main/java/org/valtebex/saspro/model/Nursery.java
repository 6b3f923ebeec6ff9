/*
 * Describes a nursery by name, string id and type; all three start null and are set one by one,
 * with no checks.
 */
package org.valtebex.saspro.model;

public class Nursery {
    String name;
    String nurseryId;
    String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNurseryId() {
        return nurseryId;
    }

    public void setNurseryId(String nurseryId) {
        this.nurseryId = nurseryId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
