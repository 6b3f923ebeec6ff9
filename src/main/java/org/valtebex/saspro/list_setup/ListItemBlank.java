/*
 * Holds only a type code and a tap-effect flag, for a row that carries no content of its own.
 */
package org.valtebex.saspro.list_setup;

import org.valtebex.saspro.R;

public class ListItemBlank {
    Integer type = R.integer.list_item_blank;
    /**
     * Starts true, unlike the action and contact rows, whose flag starts false.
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
