/*
 * Groups notifications under one date and field for a sectioned list, with a flag saying whether
 * this section's header should show its date.
 */
package org.valtebex.saspro.model;

import java.util.ArrayList;
import java.util.Date;

public class NotificationSection {
    Date date;
    Field field;
    /**
     * Starts empty and has no setter, so a section is filled by adding to the list
     * getNotifications returns.
     */
    ArrayList<Notifications> notifications = new ArrayList<>();
    /**
     * False when another section already shows the same date.
     */
    Boolean shouldShowDate = true;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public ArrayList<Notifications> getNotifications() {
        return notifications;
    }

    public Boolean getShouldShowDate() {
        return shouldShowDate;
    }

    public void setShouldShowDate(Boolean shouldShowDate) {
        this.shouldShowDate = shouldShowDate;
    }
}
