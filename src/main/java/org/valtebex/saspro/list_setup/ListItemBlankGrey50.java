/*
 * Same shape as ListItemBlank, differing only in its default type code,
 * R.integer.list_item_blank_grey50.
 */
package org.valtebex.saspro.list_setup;

import org.valtebex.saspro.R;

public class ListItemBlankGrey50 {
    Integer type = R.integer.list_item_blank_grey50;
    /**
     * Starts true, as in ListItemBlank; setHideTapEffect can change it per instance.
     */
    Boolean hideTapEffect = true;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Boolean getHideTapEffect() {
        return hideTapEffect;
    }

    public void setHideTapEffect(Boolean hideTapEffect) {
        this.hideTapEffect = hideTapEffect;
    }
    
    
}
