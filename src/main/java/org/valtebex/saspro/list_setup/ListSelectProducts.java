/*
 * Plain holder for one product row: five display strings, the Product they describe, a row type id
 * and a tap-effect flag, all set and read through paired accessors with no checks.
 * ListProductSelected extends it and assigns type in its instance initializer. That initializer
 * runs after these field initializers, so the subclass keeps its own id.
 */
package org.valtebex.saspro.list_setup;

import org.valtebex.saspro.R;
import org.valtebex.saspro.model.Product;

/**
 * Product row with five texts and the Product it shows; the tap effect is shown by default.
 */
public class ListSelectProducts {
    String firstText;
    String secondText;
    String thirdText;
    String fourthText;
    String fifthText;
    Product product;
    /**
     * Resource id used as the row's type. The default here is list_selected_product, which
     * ListProductSelected replaces with list_product_selected.
     */
    Integer type = R.integer.list_selected_product;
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

    public String getFifthText() {
        return fifthText;
    }

    public void setFifthText(String fifthText) {
        this.fifthText = fifthText;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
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

}
