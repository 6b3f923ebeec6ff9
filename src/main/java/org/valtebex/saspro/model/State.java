/*
 * Describes a state by name and abbreviation, with a list of Weather stations.
 */
package org.valtebex.saspro.model;

import java.util.ArrayList;

public class State {
    String name;
    String stateAbbrv;
    /**
     * Null until setStations is called; each Weather can also point back to a State through its
     * own state field, which is set separately.
     */
    ArrayList<Weather> stations;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStateAbbrv() {
        return stateAbbrv;
    }

    public void setStateAbbrv(String stateAbbrv) {
        this.stateAbbrv = stateAbbrv;
    }

    public ArrayList<Weather> getStations() {
        return stations;
    }

    public void setStations(ArrayList<Weather> stations) {
        this.stations = stations;
    }
}
