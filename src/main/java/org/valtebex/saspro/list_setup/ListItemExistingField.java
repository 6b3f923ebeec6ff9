package org.valtebex.saspro.list_setup;

import org.valtebex.saspro.R;

/**
 * ListItemField with the field's index in the screen's list of fields and its own type id; the tap
 * effect is shown by default.
 */
public class ListItemExistingField extends ListItemField {
    Integer index;

    {
        type = R.integer.list_item_existing_field;
        hideTapEffect = false;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

}
