package org.valtebex.saspro.model;

import java.util.ArrayList;

/**
 * One section of recommended products, named after its disease.
 */
public class ActionProductRecommended {
    String descr;
    ArrayList<Product> products = new ArrayList<>();

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }
}
