/*
 * Records one spraying of a product: the product as a string, its mobility and the date of the
 * spray, each set field by field.
 */
package org.valtebex.saspro.model;

import java.util.Date;

public class ProductSprayed {
    String product;
    String mobility;
    Date date;

    public void setProduct(String product) {
        this.product = product;
    }

    public void setMobility(String mobility) {
        this.mobility = mobility;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
