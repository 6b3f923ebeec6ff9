/*
 * Mutable holder for an action row: a label, an optional Integer tag and untyped payload, a type
 * code and a tap-effect flag, each read and written through a plain getter and setter with no
 * checks.
 */
package org.valtebex.saspro.list_setup;

import org.valtebex.saspro.R;

public class ListItemAction {
    String firstText;
    /**
     * Defaults to the generated resource identifier R.integer.list_item_action, not the integer
     * value stored in that resource; setType can replace it.
     */
    Integer type = R.integer.list_item_action;
    Boolean hideTapEffect = false;
    Integer tag;
    /**
     * Untyped payload, so callers must cast it back to whatever they stored.
     */
    Object item;

    public Integer getTag() {
        return tag;
    }

    public void setTag(Integer tag) {
        this.tag = tag;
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

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    public Object getItem() {
        return item;
    }

    public void setItem(Object item) {
        this.item = item;
    }

    
}
