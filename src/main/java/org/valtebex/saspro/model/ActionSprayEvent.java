package org.valtebex.saspro.model;

import java.util.ArrayList;
import java.util.Date;

/**
 * The spray events of one day.
 */
public class ActionSprayEvent implements Comparable<ActionSprayEvent> {
    Date date;
    ArrayList<SprayEvent> sprayEvents = new ArrayList<>();

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public ArrayList<SprayEvent> getSprayEvents() {
        return sprayEvents;
    }

    // Newest first, the same order as DateMethods.orderSprayActions that the spray report screens show.
    @Override
    public int compareTo(ActionSprayEvent other) {
        return other.date.compareTo(date);
    }
}
