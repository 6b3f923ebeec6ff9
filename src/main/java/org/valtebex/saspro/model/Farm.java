/*
 * Holds the farm's field list, which is null until setFields stores the given list as is.
 */
package org.valtebex.saspro.model;

import java.util.ArrayList;

/**
 * The user's farm, returned by User.getFarm().
 */
public class Farm {
    ArrayList<Field> fields;

    public ArrayList<Field> getFields() {
        return fields;
    }

    public void setFields(ArrayList<Field> fields) {
        this.fields = fields;
    }
}
