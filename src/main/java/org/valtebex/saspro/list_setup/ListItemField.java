/*
 * Mutable holder for a field row that groups a Field with its FieldSeason and ActionGroup, three
 * text values, an indicator colour, a tag, a type code and a tap-effect flag. It has the same
 * field, text, colour, action-group and season members as ListItemSelectField, but starts with
 * hideTapEffect true, uses a different type code and adds a tag. Every member is set and read
 * independently, with no checks across them.
 */
package org.valtebex.saspro.list_setup;

import org.valtebex.saspro.R;
import org.valtebex.saspro.model.ActionGroup;
import org.valtebex.saspro.model.Field;
import org.valtebex.saspro.model.FieldSeason;

public class ListItemField {
    Field field;
    String firstText;
    String secondText;
    String thirdText;
    /**
     * Defaults to the generated resource identifier R.integer.list_item_field.
     */
    Integer type = R.integer.list_item_field;
    /**
     * Boxed and unset by default, so callers must handle null before passing it anywhere that
     * needs an int.
     */
    Integer indicatorViewColor;
    /**
     * Starts true, the opposite of ListItemSelectField.
     */
    Boolean hideTapEffect = true;
    ActionGroup actionGroup;
    FieldSeason fieldSeason;
    /**
     * Null until setTag is called, as in the other row holders.
     */
    Integer tag;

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

    public String getThirdText() {
        return thirdText;
    }

    public void setThirdText(String thirdText) {
        this.thirdText = thirdText;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }


    public Integer getIndicatorViewColor() {
        return indicatorViewColor;
    }

    public void setIndicatorViewColor(Integer indicatorViewColor) {
        this.indicatorViewColor = indicatorViewColor;
    }

    public ActionGroup getActionGroup() {
        return actionGroup;
    }

    public void setActionGroup(ActionGroup actionGroup) {
        this.actionGroup = actionGroup;
    }

    public FieldSeason getFieldSeason() {
        return fieldSeason;
    }

    public void setFieldSeason(FieldSeason fieldSeason) {
        this.fieldSeason = fieldSeason;
    }

    public Integer getTag() {
        return tag;
    }

    public void setTag(Integer tag) {
        this.tag = tag;
    }

}
