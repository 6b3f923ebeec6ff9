package org.valtebex.saspro.list_setup;

import org.valtebex.saspro.R;
import org.valtebex.saspro.model.Nursery;
import org.valtebex.saspro.model.Variety;

/**
 * Selectable option row that carries a Nursery or a Variety; nothing enforces which one is set, so
 * either getter may return null. The tap effect is shown by default.
 */
public class ListItemSelectOption {
    String firstText;
    Nursery nursery;
    Variety variety;
    Integer type = R.integer.list_item_select_option;
    Boolean hideTapEffect = false;

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    public Nursery getNursery() {
        return nursery;
    }

    public void setNursery(Nursery nursery) {
        this.nursery = nursery;
    }

    public Variety getVariety() {
        return variety;
    }

    public void setVariety(Variety variety) {
        this.variety = variety;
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
