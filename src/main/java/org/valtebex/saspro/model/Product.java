/*
 * Describes a spray product: its name, id, code, type, active ingredients, the commodities and
 * groups it belongs to, the diseases it is recommended for and the restrictions on its use, plus a
 * dose and flags for the spray being built. Every member but copy is a plain getter or setter.
 * copy gives a spray its own instance with a separate Dose, while all the lists stay shared with
 * the original. restricted starts false, and the other fields start null.
 */
package org.valtebex.saspro.model;

import java.util.ArrayList;

public class Product implements Cloneable {
    /**
     * The lists here start null rather than empty, so callers must check them before iterating or
     * adding.
     */
    ArrayList<String> activeIngredients;
    String code;
    ArrayList<Commodity> commodities;
    Dose dose;
    Integer doseInfo;
    ArrayList<Group> group;
    Integer index;
    String name;
    String productId;
    Boolean ratePresent;
    ArrayList<Recommended> recommended;
    /**
     * False until computed, e.g. for products selected from edit.
     */
    Boolean restricted = false;
    ArrayList<Restriction> restrictions;
    String type;

    public ArrayList<String> getActiveIngredients() {
        return activeIngredients;
    }

    public void setActiveIngredients(ArrayList<String> activeIngredients) {
        this.activeIngredients = activeIngredients;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public ArrayList<Commodity> getCommodities() {
        return commodities;
    }

    public void setCommodities(ArrayList<Commodity> commodities) {
        this.commodities = commodities;
    }

    public Dose getDose() {
        return dose;
    }

    public void setDose(Dose dose) {
        this.dose = dose;
    }

    public void setDoseInfo(Integer doseInfo) {
        this.doseInfo = doseInfo;
    }

    public ArrayList<Group> getGroup() {
        return group;
    }

    public void setGroup(ArrayList<Group> group) {
        this.group = group;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setRatePresent(Boolean ratePresent) {
        this.ratePresent = ratePresent;
    }

    public ArrayList<Recommended> getRecommended() {
        return recommended;
    }

    public void setRecommended(ArrayList<Recommended> recommended) {
        this.recommended = recommended;
    }

    public Boolean getRestricted() {
        return restricted;
    }

    public void setRestricted(Boolean restricted) {
        this.restricted = restricted;
    }

    public ArrayList<Restriction> getRestrictions() {
        return restrictions;
    }

    public void setRestrictions(ArrayList<Restriction> restrictions) {
        this.restrictions = restrictions;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The server's object id ("_id"), which is stored as the product id.
     */
    public String getOid() {
        return productId;
    }

    /**
     * A copy with a dose of its own, so a rate set for one spray leaves this product as it was.
     */
    public Product copy() {
        try {
            // Object.clone makes a shallow copy, so each list field of the copy points to the same
            // list as this product, and changing a list changes both.
            Product copy = (Product) clone();
            // Only the dose is replaced, with dose.clone(), so the copy can take its own rate; a
            // null dose stays null.
            copy.dose = dose != null ? dose.clone() : null;
            return copy;
        } catch (CloneNotSupportedException e) {
            // Product implements Cloneable, so clone does not throw here; the exception is wrapped
            // only because it is checked.
            throw new IllegalStateException(e);
        }
    }
}
