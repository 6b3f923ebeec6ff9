/*
 * Mutable holder for a subtitle row: two text values, a Field reference, a type code and a
 * tap-effect flag that starts true.
 */
package org.valtebex.saspro.list_setup;

import org.valtebex.saspro.R;
import org.valtebex.saspro.model.Field;

public class ListItemNotificationSubtitle {

    String firstText;
    String secondText;
    /**
     * Optional Field reference, stored as given and null until setField is called.
     */
    Field field;
    /**
     * Defaults to the generated resource identifier R.integer.list_item_notification_subtitle.
     */
    Integer type = R.integer.list_item_notification_subtitle;
    /**
     * Starts true; setHideTapEffect can change it per row.
     */
    Boolean hideTapEffect = true;

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    public String getSecondText() {
        return secondText;
    }

    public void setSecondText(String secondText) {
        this.secondText = secondText;
    }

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

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }
    
    
}
