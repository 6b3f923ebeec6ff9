/*
 * Marks the peak-of-bloom period of a field season as an active flag with a start date and an end
 * date.
 */
package org.valtebex.saspro.model;

import java.util.Date;

public class PeakOfBloom {
    /**
     * Null until set, so it may be true, false or unknown; the dates are not checked for order.
     */
    Boolean active;
    Date startDate;
    Date endDate;

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
