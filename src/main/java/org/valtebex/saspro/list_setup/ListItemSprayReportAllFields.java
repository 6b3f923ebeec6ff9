/*
 * Mutable holder for a spray-report row: five text values, two string lists, a SprayEvent
 * reference, a type code and a tap-effect flag that starts false. Each member is set and read on
 * its own, and nothing here keeps the texts and lists consistent with the SprayEvent.
 */
package org.valtebex.saspro.list_setup;

import java.util.ArrayList;

import org.valtebex.saspro.R;
import org.valtebex.saspro.model.SprayEvent;

public class ListItemSprayReportAllFields {
    String firstText;
    String secondText;
    String thirdText;
    String fourthText;
    /**
     * Fifth text value; it stays null until setFifthText is called.
     */
    String fifthText;
    /**
     * Defaults to the generated resource identifier R.integer.list_item_spray_report_all_fields.
     */
    Integer type = R.integer.list_item_spray_report_all_fields;
    Boolean hideTapEffect = false;
    /**
     * The list passed to setArrayMobility is kept by reference, so adding to or removing from it
     * later changes what getArrayMobility returns; it is null until set.
     */
    ArrayList<String> arrayMobility;
    /**
     * Kept by reference like arrayMobility, and null until setArrayGroup is called.
     */
    ArrayList<String> arrayGroup;
    /**
     * Stored as given; null until set.
     */
    SprayEvent sprayEvent;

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

    public String getFourthText() {
        return fourthText;
    }

    public void setFourthText(String fourthText) {
        this.fourthText = fourthText;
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

    public String getFifthText() {
        return fifthText;
    }

    public void setFifthText(String fifthText) {
        this.fifthText = fifthText;
    }

    public ArrayList<String> getArrayMobility() {
        return arrayMobility;
    }

    public void setArrayMobility(ArrayList<String> arrayMobility) {
        this.arrayMobility = arrayMobility;
    }

    public ArrayList<String> getArrayGroup() {
        return arrayGroup;
    }

    public void setArrayGroup(ArrayList<String> arrayGroup) {
        this.arrayGroup = arrayGroup;
    }

    public SprayEvent getSprayEvent() {
        return sprayEvent;
    }

    public void setSprayEvent(SprayEvent sprayEvent) {
        this.sprayEvent = sprayEvent;
    }
    
    
}
