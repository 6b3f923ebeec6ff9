/*
 * Mutable holder for a recommended-product row: a styled first text as a SpannableStringBuilder, a
 * plain second text, a type code and a tap-effect flag that starts false.
 */
package org.valtebex.saspro.list_setup;

import android.text.SpannableStringBuilder;

import org.valtebex.saspro.R;

public class ListItemSelectProductsRecommended {
    /**
     * The caller's mutable builder is kept as is, so later edits to it also change what
     * getFirstText returns.
     */
    SpannableStringBuilder firstText;
    String secondText;
    /**
     * Defaults to the generated resource identifier
     * R.integer.list_item_select_products_recommended.
     */
    Integer type = R.integer.list_item_select_products_recommended;
    Boolean hideTapEffect = false;

    public SpannableStringBuilder getFirstText() {
        return firstText;
    }

    public void setFirstText(SpannableStringBuilder firstText) {
        this.firstText = firstText;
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

    public String getSecondText() {
        return secondText;
    }

    public void setSecondText(String secondText) {
        this.secondText = secondText;
    }
    
    
}
