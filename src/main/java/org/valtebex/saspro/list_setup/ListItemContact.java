/*
 * Mutable holder for a contact row with up to five text values, an Integer tag, a type code and a
 * tap-effect flag. Every field has a getter and a setter, nothing is validated, and each text
 * stays null until it is set.
 */
package org.valtebex.saspro.list_setup;

import org.valtebex.saspro.R;

public class ListItemContact {
    
    String firstText;
    String secondText;
    String thirdText;
    String fourthText;
    /**
     * Fifth text value; its getter and setter keep the same spelling as the field.
     */
    String fifhtText;
    /**
     * Boxed Integer, so getTag returns null when no tag was set, and unboxing that into an int
     * throws NullPointerException.
     */
    Integer tag;
    /**
     * Defaults to the generated resource identifier R.integer.list_item_contact.
     */
    Integer type = R.integer.list_item_contact;
    /**
     * Starts false, so unless changed the row keeps its tap effect.
     */
    Boolean hideTapEffect = false;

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

    public Integer getTag() {
        return tag;
    }

    public void setTag(Integer tag) {
        this.tag = tag;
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

    public String getFourthText() {
        return fourthText;
    }

    public void setFourthText(String fourthText) {
        this.fourthText = fourthText;
    }

    public String getFifhtText() {
        return fifhtText;
    }

    public void setFifhtText(String fifhtText) {
        this.fifhtText = fifhtText;
    }

    public Boolean getHideTapEffect() {
        return hideTapEffect;
    }

    public void setHideTapEffect(Boolean hideTapEffect) {
        this.hideTapEffect = hideTapEffect;
    }
    
}
