package org.valtebex.saspro.list_setup;

import org.valtebex.saspro.R;

/**
 * Same members as ListItemAction (firstText and tag are used) with its own type id; the tap effect
 * is shown by default.
 */
public class ListItemSelectProducts extends ListItemAction {
    {
        type = R.integer.list_item_select_products;
    }
}
