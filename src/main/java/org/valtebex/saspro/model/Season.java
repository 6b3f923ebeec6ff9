/*
 * Names a season and holds its list of ActionGroup entries.
 */
package org.valtebex.saspro.model;

import java.util.ArrayList;

public class Season {
    /**
     * Starts empty; setActions replaces the list rather than copying into it.
     */
    ArrayList<ActionGroup> actions = new ArrayList<>();
    String name;

    public ArrayList<ActionGroup> getActions() {
        return actions;
    }

    public void setActions(ArrayList<ActionGroup> actions) {
        this.actions = actions;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
