/*
 * Records a restriction that applies to a field season on a date, pairing a product Group with the
 * Restriction rule and a numeric value.
 */
package org.valtebex.saspro.model;

import java.util.Date;

public class SprayRestriction {
    Date date;
    Group group;
    Restriction restriction;
    Double value;
    String sprayRestrictionId;
    /**
     * Null until set; setting it does not add this restriction to the season's sprayRestrictions
     * list.
     */
    FieldSeason fieldSeason;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public Restriction getRestriction() {
        return restriction;
    }

    public void setRestriction(Restriction restriction) {
        this.restriction = restriction;
    }

    public void setSprayRestrictionId(String sprayRestrictionId) {
        this.sprayRestrictionId = sprayRestrictionId;
    }

    public void setFieldSeason(FieldSeason fieldSeason) {
        this.fieldSeason = fieldSeason;
    }

    /**
     * The value is read as a whole number of applications.
     */
    public Integer getValue() {
        // Truncates as Restriction.getValue does: a stored 3.7 reads as 3, and null returns null,
        // while the Double itself stays stored.
        return value == null ? null : value.intValue();
    }

    public void setValue(Double value) {
        this.value = value;
    }
}
