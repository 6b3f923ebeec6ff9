package org.valtebex.saspro.list_setup;

import org.valtebex.saspro.R;

/**
 * ListItemAction with a second and a third text; the base of the date and time picker rows, which
 * set their own type id. The tap effect is hidden by default.
 */
public class ListItemOptionAction extends ListItemAction {
    String secondText;
    String thirdText;

    {
        type = R.integer.list_item_option_action;
        hideTapEffect = true;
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

}
