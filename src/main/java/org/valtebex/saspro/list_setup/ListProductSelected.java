package org.valtebex.saspro.list_setup;

import org.valtebex.saspro.R;

/**
 * Selected product row of the spray screens: ListSelectProducts with an index and a shouldTap flag
 * and its own type id; the tap effect is shown by default.
 */
public class ListProductSelected extends ListSelectProducts {
    Integer index;
    /**
     * True unless set otherwise: the row shows the tap effect instead of a plain white background.
     */
    Boolean shouldTap = true;

    {
        type = R.integer.list_product_selected;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public Boolean getShouldTap() {
        return shouldTap;
    }

    public void setShouldTap(Boolean shouldTap) {
        this.shouldTap = shouldTap;
    }

}
