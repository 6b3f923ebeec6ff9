/*
 * Holds one Date, written through its single setter.
 */
package org.valtebex.saspro.model;

import java.util.Date;

public class ActionHourlyForecast {
    Date date;

    public void setDate(Date date) {
        this.date = date;
    }
}
